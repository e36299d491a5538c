package items;

/**
 * An entry of a picker list (see app.model.ListRow).
 */
public interface ListItem {
}
