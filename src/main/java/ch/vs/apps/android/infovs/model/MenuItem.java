/*
 * List entry for one server item, built by the XML parser from id, title, date and url plus
 * optional results, percentage, category and text, all of which are final. Only type, year, number
 * and the important flag can change after construction. Because isSection returns false, adapters
 * can tell it apart from the section separators in the same list.
 */
package ch.vs.apps.android.infovs.model;

/*
* This item is a "normal" item.
* It contains information such as title, date, and url (data returned by the server).
* It also has a type variable that can be set and modified at will.
 */
public class MenuItem implements Item {

    /**
     * Neither constructor sets it, so it stays null until setType is called.
     */
    private String type;
    private final String id;
    private final String title;
    private final String date;
    private final String url;
    private final String results;
    private final String pourcent;

    private final String category;
    private final String text;

    private String year;
    private String number;
    private boolean important;

    /**
     * Short form for items without results, pourcent, category or text; those fields stay null.
     */
    public MenuItem(String id, String title, String date, String url) {
        this(id, title, date, url, null, null, null, null);
    }

    public MenuItem(String id, String title, String date, String url, String results, String pourcent, String category, String text) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.url = url;
        this.results = results;
        this.pourcent = pourcent;
        this.category = category;
        this.text = text;
        // Filled in later through setYear and setNumber; the parser calls these only for non-empty
        // values.
        this.year = null;
        this.number = null;

        this.important = false;

        // With the constant first, a null id just leaves important false. setImportant can raise
        // the flag later, but nothing clears it.
        if ("importantNews".equals(id)) {
            this.important = true;
        }
    }

    public String getCategory() {
        return category;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public String getResults() {
        return results;
    }

    public String getPourcent() {
        return pourcent;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getYear() {
        return this.year;
    }

    public String getNumber() {
        return this.number;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    public void setImportant() {
        this.important = true;
    }

    public boolean isImportant() {
        return this.important;
    }


}
