/*
 * Shows the navigation drawer items from Constants.NAV_TITLE_RES_ID and NAV_ICON_RES_ID, which are
 * indexed by the same position. A click records the clicked title id as selected, tells the
 * registered DrawerCallBack, and rebinds every row so the highlight follows the selection.
 */
package com.renvotec.raven.activities.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotec.raven.R;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.interfaces.DrawerCallBack;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.Holder>
{
    /**
     * Holds the title resource id of the selected item, not its position; -1 matches no row, so
     * nothing is highlighted at the start.
     */
    private int selectedMenu = -1;
    /**
     * Must be set through setMenuClickListener before the first click, because the click handler
     * calls it directly.
     */
    private DrawerCallBack callBack;

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_drawer_item, parent, false);
        return new Holder(itemView);
    }


    @Override
    public void onBindViewHolder(Holder holder, int position) {
        try {
            // An icon id of 0 marks a login row, which shows no icon, title or highlight.
            if (Constants.NAV_ICON_RES_ID[position] == 0) {
                ConfigureLoginView(holder);
            } else {
                holder.ivMenuItem.setImageResource(Constants.NAV_ICON_RES_ID[position]);
                holder.tvMenuItemName.setText(Constants.NAV_TITLE_RES_ID[position]);
                ConfigureSelectionView(holder, position);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void ConfigureSelectionView(Holder holder, int position) {
        // The highlight is shown when this row's title id equals the stored selection, so two rows
        // with the same title id would both be highlighted.
        if(Constants.NAV_TITLE_RES_ID[position] == selectedMenu){

           holder.highlightView.setVisibility(View.VISIBLE);

        }
        else{
            holder.highlightView.setVisibility(View.GONE);
        }
    }

    private void ConfigureLoginView(Holder holder) {
        // The holder may come from another row, so what that row set is cleared.
        holder.ivMenuItem.setImageDrawable(null);
        holder.tvMenuItemName.setText(null);
        holder.highlightView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // The count follows the title array, so the icon array needs at least as many entries for
        // every bound position.
        return Constants.NAV_TITLE_RES_ID.length;
    }

    class Holder extends RecyclerView.ViewHolder{
        private ImageView ivMenuItem;
        private TextView tvMenuItemName;
        private View highlightView;
        public Holder(View itemView) {
            super(itemView);
            ivMenuItem = (ImageView) itemView.findViewById(R.id.iv_MenuItem);
            highlightView= itemView.findViewById(R.id.highlight_view);
            tvMenuItemName = (TextView) itemView.findViewById(R.id.tv_MenuItemName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection is stored before the callback runs, and notifyDataSetChanged
                    // then rebinds every row, which clears the old highlight and shows the new
                    // one.
                    selectedMenu = Constants.NAV_TITLE_RES_ID[getLayoutPosition()];
                    callBack.onMenuItemClicked(Constants.NAV_TITLE_RES_ID[getLayoutPosition()], getLayoutPosition());
                    notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Replaces any earlier listener; clicks always reach the most recently set one.
     */
    public void setMenuClickListener(DrawerCallBack callBack){
        this.callBack = callBack;
    }
}
