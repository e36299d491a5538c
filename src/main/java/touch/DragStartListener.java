package touch;

/** The owner of a list whose rows can be dragged by a handle. */
public interface DragStartListener {
}
