/*
 * Declares read access to a class's raw type, enclosing metadata and annotations.
 */
package app.metadata.access;

import annotation.AnnotationEntry;

public interface ClassMetadata {

    Class<?> getRawType();

    ClassMetadata getEnclosingMetadata();

    AnnotationEntry[] getAnnotations();
}
