package com.mikepenz.fontawesome_typeface_library;

/** Stand-in for the FontAwesome icon font: just the names of the icons that the app uses. */
public class FontAwesome {

    public enum Icon {
        faw_trash, faw_file, faw_map, faw_pencil, faw_exclamation_circle, faw_question_circle
    }
}
