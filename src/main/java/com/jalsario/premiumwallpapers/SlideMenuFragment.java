/*
 * Builds the slide-out navigation list: a hidden header row, a My Likes row, an Editors Choice
 * row, then the category rows from resources, with cross-promotion rows spliced in at the adapter
 * positions held in PROMO_POSITIONS. The inner adapter maps each adapter position back to an index
 * into names, and to ids[index - 2], by subtracting one for the header plus one for every promo
 * position before it. Taps go through onItemClick, which either records a promo click or stores
 * the selection in both the fragment and the adapter and tells MainActivity to show that content.
 * When the promo callback delivers ads, the adapter builds the promo label and image arrays,
 * recomputes PROMO_POSITIONS and redraws. onStart also consumes a pending reward by selecting
 * Editors Choice.
 */
package com.jalsario.premiumwallpapers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welnora.crosspromo.AdItem;
import com.welnora.crosspromo.CrossPromo;
import com.welnora.crosspromo.PromoCallback;
import com.jalsario.premiumwallpapers.rvpn.Logger;
import com.jalsario.premiumwallpapers.rvpn.RewardedInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SlideMenuFragment extends Fragment implements PromoCallback {

    /**
     * Shared by every instance and read by getItemViewType, getItemCount, calculateOffset and
     * onItemClick; it stays empty, so no promo rows exist, until setupPromoCategories fills it.
     */
    public static int PROMO_POSITIONS[] = {};
    /**
     * Static, so the ad picked in onAdsReceived outlives this fragment instance; null means no ad
     * yet, and the header and promo rows then stay hidden.
     */
    private static AdItem adItem;
    private RecyclerView recyclerView;
    private RecyclerMenuAdapter recyclerMenuAdapter;
    /**
     * Index into names: 0 is My Likes, 1 is Editors Choice, and n >= 2 is a category whose id is
     * ids[n - 2], so 2 is the first category.
     */
    private int currentSelectedCat = 2;

    public SlideMenuFragment() {
        // необходимо для повторного использования фрагмента
        setRetainInstance(true);
    }

    public void setMyLikesQty(int qty) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.slide_out_menu, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_players);

        int curCatId = ((MainActivity) getActivity()).getCurrentCategory();

        Context inflaterContext = inflater.getContext();
        int[] ids = inflaterContext.getResources().getIntArray(R.array.ids_categories);
        // 0 means no category was chosen yet, so the default first category stays; otherwise the
        // matching id's index i becomes names index i + 2, and with no match the previous value is
        // kept.
        if (curCatId != 0) {
            for (int i = 0; i < ids.length; i++) {
                if (curCatId == ids[i]) {
                    currentSelectedCat = i + 2; // names[n] goes with ids[n - 2], as in onItemClick
                    break;
                }
            }
        }
        // The adapter gets the fragment's selection so both start out highlighting the same row.
        recyclerMenuAdapter = new RecyclerMenuAdapter(inflaterContext,
                ids,
                getCategoryNames(),
                getResources().obtainTypedArray(R.array.drawableIDs), currentSelectedCat);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(recyclerMenuAdapter);
        // setting startup subtitle
        ((MainActivity) getActivity()).invalidateTitle(recyclerMenuAdapter.names[currentSelectedCat]);
        return view;
    }

    public void onItemClick(int position) {

        Logger.d("SlideMenuFragment onItemClick at position: " + position);
        // Counts which PROMO_POSITIONS entry was hit, which is also the index into promoDrawables
        // for that slot.
        int offset = 0;
        for (int promo_pos : PROMO_POSITIONS) {
            if (position == promo_pos) {
                if (adItem != null) {
                    CrossPromo.TrackClick(adItem, recyclerMenuAdapter.promoDrawables[offset]);
                }
                // A promo tap returns before the selection code, so the highlighted row and the
                // shown content stay as they were.
                return;
            }
            offset++;
        }

        // Position 0, the hidden header, matches no branch and only triggers the redraw below.
        if (position == 1) {        // my likes
            currentSelectedCat = 0;
            recyclerMenuAdapter.currentLocalSel = 0;
            ((MainActivity) getActivity()).onSlideMenuPressed(recyclerMenuAdapter.names[currentSelectedCat], -1);
        } else if (position == 2) { // editors choice
            currentSelectedCat = 1;
            recyclerMenuAdapter.currentLocalSel = 1;
            ((MainActivity) getActivity()).onSlideMenuPressed(recyclerMenuAdapter.names[currentSelectedCat], -2);
        } else if (position > 2) {  //categories
            // Example with PROMO_POSITIONS {4}: position 3 gives offset 1, so names[2] with
            // ids[0]; position 5 skips the promo row, gives offset 2, so names[3] with ids[1].
            currentSelectedCat = position - recyclerMenuAdapter.calculateOffset(position);
            recyclerMenuAdapter.currentLocalSel = currentSelectedCat;
            ((MainActivity) getActivity()).onSlideMenuPressed(recyclerMenuAdapter.names[currentSelectedCat],
                    recyclerMenuAdapter.ids[currentSelectedCat - 2]); // less 2 because Likes ( -1) and EditorsChoice ( -2) are dummy inserts in category for adapter
        }
        // Rebinds every row so the old highlight is cleared and the new one is drawn from
        // currentLocalSel.
        recyclerMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Serves the rows; currentLocalSel is the names index that binding highlights, and the
     * fragment keeps it equal to currentSelectedCat.
     */
    private class RecyclerMenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {
        /**
         * Overwritten by the constructor's currentSelection argument.
         */
        public int currentLocalSel = 3;
        public String[] names;
        public int[] ids;
        int textColorSelected;
        int textColor;
        private Context context;
        private String[] promoLabels;
        private static final int LIKE_TYPE = 1;
        private static final int HEADER_TYPE = 0;
        private static final int CATEGORY_TYPE = 2;
        private static final int AD_TYPE = 3;
        private static final int EDITORS_CHOICE_TYPE = 4;
        private int drawableIDs[];
        public String promoDrawables[];
        private LayoutInflater layoutInflater;

        public RecyclerMenuAdapter(Context c, int ids[], String[] names, TypedArray drawableIDs, int currentSelection) {
            this.names = names;
            this.ids = ids;
            context = c;
            layoutInflater = LayoutInflater.from(context);
            // Copies each resource id out of the TypedArray before recycling it, because a
            // recycled TypedArray must not be read again; missing entries become -1. drawableIDs
            // is indexed like names.
            this.drawableIDs = new int[drawableIDs.length()];
            for (int i = 0; i < drawableIDs.length(); i++)
                this.drawableIDs[i] = drawableIDs.getResourceId(i, -1);

            drawableIDs.recycle();
            textColorSelected = context.getResources().getColor(R.color.gplus_color_1);
            textColor = context.getResources().getColor(android.R.color.white);
            currentLocalSel = currentSelection;

        }

        /**
         * Called from onAdsReceived once adItem is set; rebuilding the promo arrays changes
         * PROMO_POSITIONS and therefore getItemCount, so the whole list is redrawn.
         */
        public void onAdReceived() {
            setupPromoCategories();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {

            // Promo positions are checked first, so once a promo slot exists, position 4 is an ad
            // row rather than a category.
            for (int promo_pos : PROMO_POSITIONS) {
                if (position == promo_pos)
                    return AD_TYPE;
            }
            switch (position) {
                case 0:
                    return HEADER_TYPE;
                case 1:
                    return LIKE_TYPE;
                case 2:
                    return EDITORS_CHOICE_TYPE;
                default:
                    return CATEGORY_TYPE;
            }
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row;
            MenuViewHolder holder;
            // Every row kind except LIKE_TYPE looks up installButton, so holder.button stays null
            // for the likes row; only header and promo rows keep the button visible.
            switch (viewType) {
                case AD_TYPE:
                    row = layoutInflater.inflate(R.layout.slide_player_item, parent, false);
                    holder = new MenuViewHolder(row);
                    holder.button = (Button) row.findViewById(R.id.installButton);
                    break;
                case HEADER_TYPE:
                    row = layoutInflater.inflate(R.layout.slidemenue_ad, parent, false);
                    holder = new MenuViewHolder(row);
                    holder.button = (Button) row.findViewById(R.id.installButton);
                    break;
                case CATEGORY_TYPE:
                    row = layoutInflater.inflate(R.layout.slide_player_item, parent, false);
                    holder = new MenuViewHolder(row);
                    holder.button = (Button) row.findViewById(R.id.installButton);
                    holder.button.setVisibility(View.GONE);
                    break;
                case LIKE_TYPE:
                    row = layoutInflater.inflate(R.layout.my_like_block, parent, false);
                    holder = new MenuViewHolder(row);
                    break;
                case EDITORS_CHOICE_TYPE:
                    row = layoutInflater.inflate(R.layout.slide_player_item, parent, false);
                    holder = new MenuViewHolder(row);
                    holder.button = (Button) row.findViewById(R.id.installButton);
                    holder.button.setVisibility(View.GONE);
                    break;
                default:
                    row = layoutInflater.inflate(R.layout.slide_player_item, parent, false);
                    holder = new MenuViewHolder(row);
                    holder.button = (Button) row.findViewById(R.id.installButton);
                    holder.button.setVisibility(View.GONE);
                    break;
            }

            holder.textView = (TextView) row.findViewById(R.id.tv_name);
            holder.imageView = (ImageView) row.findViewById(R.id.iv_cat_icon);
            final MenuViewHolder finalHolder = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // as our position in the holder object might not be the same as the position in the adapter
                    onItemClick(finalHolder.getLayoutPosition());
                }
            });
            return holder;
        }


        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case HEADER_TYPE:
                    // The header is always collapsed to zero height and GONE, yet it still
                    // receives the ad icon and name when an ad exists.
                    holder.itemView.setBackgroundColor(Color.parseColor("#282828"));
                    if (adItem != null) {
                        Glide.with(context).load(adItem.getFlatIconUrl())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.imageView);
                        holder.textView.setText(adItem.getAdName());
                    }
                    holder.itemView.getLayoutParams().height = 0; // hide it
                    holder.itemView.setVisibility(View.GONE);
                    break;
                case LIKE_TYPE:
                    holder.textView.setText(R.string.category_my_liked);

                    // The highlight shows when currentLocalSel is 0; colours are set in both
                    // branches because holders are recycled and may carry the other state.
                    if (currentLocalSel == 0) {
                        holder.itemView.setBackgroundColor(0xFF333333);
                        holder.textView.setTextColor(textColorSelected);
                    } else {
                        holder.itemView.setBackgroundColor(0x00000000);
                        holder.textView.setTextColor(textColor);
                    }
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    break;
                case CATEGORY_TYPE:
                    // Example with 20 names and PROMO_POSITIONS {4, 10, 16}: position 23 has three
                    // promo rows before it, so the offset is 4 and the row shows names[19] and
                    // drawableIDs[19].
                    int position_normalized = position - calculateOffset(position);
                    holder.textView.setText(names[position_normalized].toUpperCase());
                    holder.imageView.setImageResource(drawableIDs[position_normalized]);
                    holder.itemView.setVisibility(View.VISIBLE);
                    if (position_normalized == currentLocalSel) {
                        holder.itemView.setBackgroundColor(0xFF333333);
                        holder.textView.setTextColor(textColorSelected);
                    } else {
                        holder.itemView.setBackgroundColor(0x00000000);
                        holder.textView.setTextColor(textColor);
                    }
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    break;
                case AD_TYPE:
                    holder.itemView.setBackgroundColor(Color.parseColor("#282828"));
                    // With no ad the row collapses; if the promo arrays are not built yet they are
                    // built here, and the row also collapses when the ad has no promo categories.
                    if (adItem == null) {
                        holder.itemView.getLayoutParams().height = 0; // hide it
                        holder.itemView.setVisibility(View.GONE);
                        return;
                    } else if (promoLabels == null) {
                        setupPromoCategories();
                        if (promoLabels == null) {
                            holder.itemView.getLayoutParams().height = 0; // hide it
                            holder.itemView.setVisibility(View.GONE);
                            return;
                        }
                    }
                    // Restores size and visibility, since a recycled promo holder may have been
                    // collapsed by an earlier bind.
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    int offset = 0;
                    // The slot index in PROMO_POSITIONS selects the label and image; for example,
                    // position 10 in {4, 10, 16} is slot 1.
                    for (int i = 0; i < PROMO_POSITIONS.length; i++) {
                        if (PROMO_POSITIONS[i] == position) {
                            offset = i;
                            break;
                        }
                    }

                    // An impression is recorded on each bind of this row, including rebinds after
                    // scrolling or notifyDataSetChanged.
                    CrossPromo.TrackImpression(adItem.getId(), promoDrawables[offset]);
                    holder.textView.setText(promoLabels[offset]);
                    Glide.with(context).load(promoDrawables[offset])
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.imageView);

                    break;
                case EDITORS_CHOICE_TYPE:
                    holder.textView.setText(R.string.category_editors_choice);
                    if (currentLocalSel == 1) {
                        holder.itemView.setBackgroundColor(0xFF333333);
                        holder.textView.setTextColor(textColorSelected);
                    } else {
                        holder.itemView.setBackgroundColor(0x00000000);
                        holder.textView.setTextColor(textColor);
                    }
                    holder.imageView.setImageResource(R.drawable.ic_lamp);
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    break;
                default:
                    break;

            }

        }

        /**
         * Fills promoLabels and promoDrawables in one pass over the map, so label i and image i
         * always come from the same entry, in HashMap iteration order; a null map leaves the
         * arrays and PROMO_POSITIONS unchanged.
         */
        private void setupPromoCategories() {
            HashMap<String, String> promoCat = adItem.getPromoCategories();
            if (promoCat != null) {
                Iterator<String> myVeryOwnIterator = promoCat.keySet().iterator();
                int size = promoCat.size();
                promoLabels = new String[size];
                promoDrawables = new String[size];
                int i = 0;
                while (myVeryOwnIterator.hasNext()) {
                    String key = myVeryOwnIterator.next();
                    String value = promoCat.get(key);
                    promoLabels[i] = key;
                    promoDrawables[i] = value;
                    i++;
                }

                // one promo slot per six categories, at least one
                int promoSlots = ((names.length - 5) / 6);

                // Integer division: 20 names give (20 - 5) / 6 = 2, plus 1 makes 3 slots; any list
                // with fewer than 11 names gets 1 slot.
                promoSlots += 1;
                if (promoSlots > promoLabels.length) { // no more slots than promo entries
                    promoSlots = promoLabels.length;
                }

                // An empty promo map gives zero slots and an empty array, which removes all promo
                // rows.
                PROMO_POSITIONS = new int[promoSlots];
                if (promoSlots > 0) {
                    // Slots start at position 4 and repeat every 6 rows, so 3 slots give {4, 10,
                    // 16}.
                    i = 4;
                    int index = 0;
                    while (index < promoSlots) {
                        PROMO_POSITIONS[index] = i;
                        index++;
                        i += 6;
                    }
                }

            }
        }

        /**
         * Returns 1 for the header plus 1 for each promo position strictly before position;
         * subtracting it from an adapter position gives the names index.
         */
        private int calculateOffset(int position) {
            int off = 1;
            for (int pos : PROMO_POSITIONS) {
                if (position > pos) {
                    off += 1;
                }
            }
            return off;
        }

        @Override
        public int getItemCount() {
            // Example: 20 names and 3 promo slots give 24 rows, positions 0 to 23.
            return names.length + PROMO_POSITIONS.length + 1; // + 1 for header
        }
    }

    /**
     * Holds the row's views; button is null for likes rows.
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        Button button;

        public MenuViewHolder(View itemView) {
            super(itemView);
        }
    }

    private String[] getCategoryNames() {
        return getActivity().getResources().getStringArray(R.array.categories);
    }

    @Override
    public void onAdsReceived(ArrayList arrayList) {
        adItem = CrossPromo.GetRandomAd();
        recyclerMenuAdapter.onAdReceived();
    }


    @Override
    public void onAdsFailedToLoad() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pending reward is consumed once: two rewarded wallpapers are added and the state is
        // cleared before the menu changes, so a later onStart does not grant again.
        if (RewardedInfo.shouldRewardUser(getContext())) {
            RewardedInfo.addRewardedWallsCount(getContext(), 2);
            RewardedInfo.setRewardedState(getContext(), false);
            setEditorsChoiceConstants();
            if (((MainActivity) getActivity()).getCurrentCategory() == -2) // onItemClick leaves an open category as it is
                ((MainActivity) getActivity()).switchContent(-2);
            // Selects the Editors Choice row at adapter position 2 and asks MainActivity to show
            // it with id -2, then the sliding menu is toggled.
            onItemClick(2);
            ((MainActivity) getActivity()).getSlidingMenu().toggle();
        }
    }

    /**
     * Puts both the fragment and the adapter selection on Editors Choice, names index 1;
     * recyclerMenuAdapter must already exist.
     */
    public void setEditorsChoiceConstants() {
        currentSelectedCat = 1;
        recyclerMenuAdapter.currentLocalSel = 1;
    }
}
