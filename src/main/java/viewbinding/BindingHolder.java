package viewbinding;

/** Marks a class that holds the typed views of one layout. */
public interface BindingHolder {
}
