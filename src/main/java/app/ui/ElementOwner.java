package app.ui;

/**
 * What holds the elements of a grid layout: a section.
 */
public interface ElementOwner {
}
