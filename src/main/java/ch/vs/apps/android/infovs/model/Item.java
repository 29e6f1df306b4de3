package ch.vs.apps.android.infovs.model;

/*
* This interface holds some basic information for the list items in the app
* An item can be a "normal" item, i.e., an item containing a simple title,
* or item containing elements such as a caption, time and date, or an image, ...
* For such an item, we implement the the isSection method, returning false.
* This item can be a section, i.e., a normal item but acting as a separator
* for the displayed list. In order to distinguish such items from normal ones,
* we declare it to return true after the isSection method.
 */
public interface Item {

    boolean isSection();

}
