/*
 * Builds the rows of a list that mixes section headers with menu entries, choosing each row's
 * layout from the item's own type. The caller hands in a list of Item objects, and getCount,
 * getItem and getView all read that one list, which setItems can swap. For each position getView
 * inflates either the header layout or the configured row layout. It then fills the title and
 * picks a subtitle from the item's text, date, result state and progress. The display language is
 * read once from preferences at construction and used only for the progress label of normal rows.
 */
package ch.vs.apps.android.infovs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.application.Constants;
import ch.vs.apps.android.infovs.model.Item;
import ch.vs.apps.android.infovs.model.MenuItem;
import ch.vs.apps.android.infovs.model.SectionItem;

import java.util.List;

public class MenuListAdapter extends ArrayAdapter<Item> {
    private List<Item> mItems;
    private LayoutInflater mInflater = null;
    private String mLanguage;
    private int mResource;
    private Boolean mShouldDisplaySubtitle = true;

    public MenuListAdapter(Context context, List<Item> items, int resource) {
        // Passes 0 as the layout resource because getView is overridden and does all inflation
        // itself, so ArrayAdapter's own layout handling is never reached.
        super(context, 0, items);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItems = items;
        this.mResource = resource;
        // Read only here, so a language change in preferences reaches this adapter only when a new
        // adapter is built. A code other than fr or de makes AVANCEMENT.get return null, and the
        // progress label would then start with the text null.
        this.mLanguage = Constants.language(context);

    }

    public MenuListAdapter(Context context, List<Item> items) {
        this(context, items, R.layout.item_menu);
    }

    /**
     * Only mItems changes here; the ListView shows the new list once the adapter's data-set
     * observers are notified.
     */
    public void setItems(List<Item> items) {
        this.mItems = items;
    }

    /**
     * Passing false hides the second line of any row that has no text of its own, and the title
     * gets extra padding instead.
     */
    public void displaySubtitle(Boolean shouldDisplaySubtitle) {
        this.mShouldDisplaySubtitle = shouldDisplaySubtitle;
    }

    public int getCount() {
        // A null list counts as empty, so a list view shows nothing rather than failing before
        // items arrive.
        return mItems == null ? 0 : mItems.size();
    }

    public Item getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item once items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Item i = mItems.get(position);
        View v = null;

        if (i.isSection()) {
            SectionItem sItem = (SectionItem) i;

            v = mInflater.inflate(R.layout.item_section, null);

            // setOnClickListener, even with null, marks the view clickable, so the header consumes
            // taps itself and the list's item click does not fire for it; long presses are
            // switched off as well.
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
            v.setLongClickable(false);

            final TextView sectionView = (TextView) v.findViewById(R.id.titleView);
            sectionView.setText(sItem.getTitle());
        } else {
            MenuItem mItem = (MenuItem) i;

            v = mInflater.inflate(mResource, null);

            String result = mItem.getResults();
            Boolean isClosed = false;

            // An item whose result is exactly CLOSED gets the same non-clickable treatment as a
            // header and is flagged, so its subtitle becomes the results notice; any other result,
            // including null, keeps the row clickable.
            if (result != null && result.equals("CLOSED")) {
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);
                isClosed = true;
            } else {
                // The arrow is looked up by id and may be absent from the layout given as
                // mResource, hence the null check before showing it.
                ImageView arrowImageView = (ImageView) v.findViewById(R.id.arrowImageView);
                // ALWAYS DISPLAY ARROW IMAGE
                if (arrowImageView != null)
                    arrowImageView.setVisibility(View.VISIBLE);
            }

            // Comportement d'un item à la normal
            if (mItem.isImportant() == false) {
                ViewHolder holder = new ViewHolder();
                // mResource must contain titleView and dateView for normal items, and
                // titleViewImportant and dateViewImportant for important ones; a missing id gives
                // a null view and a NullPointerException on setText.
                holder.titleView = (TextView) v.findViewById(R.id.titleView);
                holder.dateView = (TextView) v.findViewById(R.id.dateView);
                v.setTag(holder);

                if (mItem != null) {
                    holder.titleView.setText(mItem.getTitle());

                    String content = mItem.getText();
                    // Subtitle order: non-empty text wins; otherwise an empty (not null) date or a
                    // disabled subtitle hides the second line; otherwise the closed notice, the
                    // progress for OPEN, or the date. Example: text null, date "" and subtitle on
                    // give a hidden date view and title padding of 10, 20, 0, 20 pixels.
                    if (content != null && (content.length() > 0)) {
                        holder.dateView.setText(content);
                    } else if ((mItem.getDate() != null && mItem.getDate().length() == 0) ||
                            (mShouldDisplaySubtitle == false)) {

                        holder.dateView.setVisibility(View.GONE);
                        holder.titleView.setPadding(10, 20, 0, 20);
                    } else {
                        String subtitle;
                        if (isClosed == true) {
                            subtitle = "Résultats (dès 12:00)";
                        } else if (result != null && result.equals("OPEN")) {
                            // Example: with language de and a percentage of 45 this gives "Stand:
                            // 45 %".
                            subtitle = Constants.AVANCEMENT.get(mLanguage)
                                    + mItem.getPourcent()
                                    + " %";
                        } else {
                            subtitle = mItem.getDate();
                        }

                        holder.dateView.setText(subtitle);
                    }
                }
            }
            // Comportement item grassé
            else {
                ViewHolder holder = new ViewHolder();
                holder.titleViewImportant = (TextView) v.findViewById(R.id.titleViewImportant);
                holder.dateViewImportant = (TextView) v.findViewById(R.id.dateViewImportant);
                v.setTag(holder);

                if (mItem != null) {
                    holder.titleViewImportant.setText(mItem.getTitle());

                    String content = mItem.getText();
                    if (content != null && (content.length() > 0)) {
                        holder.dateViewImportant.setText(content);
                    } else if ((mItem.getDate() != null && mItem.getDate().length() == 0) ||
                            (mShouldDisplaySubtitle == false)) {

                        holder.dateViewImportant.setVisibility(View.GONE);
                        holder.titleViewImportant.setPadding(10, 20, 0, 20);
                    } else {
                        String subtitle;
                        if (isClosed == true) {
                            subtitle = "Résultats (dès 12:00)";
                        } else if (result != null && result.equals("OPEN")) {
                            // This label is fixed text here, so important rows show it the same
                            // way whatever mLanguage holds.
                            subtitle = "Etat d'avancement " + mItem.getPourcent() + " %";
                        } else {
                            subtitle = mItem.getDate();
                        }

                        holder.dateViewImportant.setText(subtitle);
                    }
                }
            }
        }
        return v;
    }

    /**
     * View holder
     *
     */
    private class ViewHolder {
        /**
         * Normal rows fill titleView and dateView, important rows the two Important fields; the
         * holder is stored as the row's tag.
         */
        TextView titleView;
        TextView dateView;
        TextView titleViewImportant;
        TextView dateViewImportant;
    }

}
