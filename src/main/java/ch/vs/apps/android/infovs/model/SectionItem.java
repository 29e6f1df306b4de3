package ch.vs.apps.android.infovs.model;

/*
* This item is a section header: a title separating the items of a list.
 */
public class SectionItem implements Item {

    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }

}
