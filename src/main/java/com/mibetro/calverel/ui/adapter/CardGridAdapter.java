/*
 * Builds a grid of feature cards from two connection flags (4G and tire pressure) and two hide
 * flags, and binds each card type to an icon and a label. Each state setter calls rebuildCards
 * only when a value changes, except that the first accepted call of set4gConnected and
 * setTpConnected always rebuilds. rebuildCards recomputes the card list and the row count and then
 * refreshes the grid. The cards from setSourceCards appear only while 4G is connected and not
 * hidden; otherwise an ADD_4G placeholder takes their place. A tap on a card icon passes its
 * CardType to the consumer.
 */
package com.mibetro.calverel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import androidx.annotation.NonNull;

public class CardGridAdapter extends RecyclerView.Adapter<CardGridAdapter.CardViewHolder> {

    private final Context context;
    /**
     * Columns per row; it is the divisor in rebuildCards, so it must not be zero.
     */
    private final int spanCount;
    private final Consumer<CardType> onCardClick;
    /**
     * Cards currently shown, rebuilt from the flags on every state change.
     */
    private final List<CardType> cards = new ArrayList<>();

    public enum CardType {
        ADD_4G, ADD_TP, P2P, LOC, FENCE, ALARM, TRAFFIC, TP, OUT_POWER
    }

    private boolean has4g;
    private boolean hasTp;
    private boolean hide4g;
    private boolean hideTp;
    /**
     * Cards shown in place of ADD_4G while has4g is true. The list is held by reference, so edits
     * to it show after the next rebuild.
     */
    private List<CardType> sourceCards = new ArrayList<>();
    /**
     * These flags make the first set4gConnected or setTpConnected call rebuild even when the value
     * equals the default false.
     */
    private boolean pending4gInit = true;
    private boolean pendingTpInit = true;
    /**
     * Number of grid rows that the current cards fill; it is set to 0 in the constructor and
     * recomputed by rebuildCards.
     */
    private int rowCount = 1;

    public CardGridAdapter(Context context, int spanCount, Consumer<CardType> onCardClick) {
        this.context = context;
        this.spanCount = spanCount;
        this.onCardClick = onCardClick;
        this.cards.clear();
        this.rowCount = 0;
    }

    /**
     * The 4G section is added before the tire-pressure card, so a TP or ADD_TP card is always
     * last.
     */
    private void rebuildCards() {
        cards.clear();
        if (!hide4g) {
            if(has4g){
                cards.addAll(sourceCards);
            } else {
                cards.add(CardType.ADD_4G);
            }

        }
        if(!hideTp){
            cards.add(hasTp ? CardType.TP : CardType.ADD_TP);
        }
        // Ceiling division: 5 cards with spanCount 4 give 5/4 = 1 plus 1 for the remainder, so 2
        // rows; 4 cards give 1 row; 0 cards give 0 rows.
        rowCount = cards.size() / spanCount + (cards.size() % spanCount > 0 ? 1: 0);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dc_item_card_4g_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        CardType type = cards.get(position);
        switch (type) {
            case P2P:
                holder.iconView.setImageResource(R.mipmap.dc_ic_4g_card_p2p);
                holder.labelView.setText(R.string.dc_4g_p2p);
                break;
            case LOC:
                holder.iconView.setImageResource(R.mipmap.dc_ic_4g_card_loc);
                holder.labelView.setText(R.string.dc_4g_card_loc);
                break;
            case FENCE:
                holder.iconView.setImageResource(R.mipmap.dc_ic_4g_card_fence);
                holder.labelView.setText(R.string.dc_4g_card_fence);
                break;
            case ALARM:
                holder.iconView.setImageResource(R.mipmap.dc_ic_4g_card_alarm);
                holder.labelView.setText(R.string.dc_4g_card_alarm);
                break;
            case TRAFFIC:
                holder.iconView.setImageResource(R.mipmap.dc_ic_4g_card_traffic);
                holder.labelView.setText(R.string.dc_4g_card_traffic);
                break;
            case TP:
                holder.iconView.setImageResource(R.mipmap.dc_ic_4g_card_tp);
                holder.labelView.setText(R.string.dc_tire_pressure);
                break;
            case ADD_TP:
                holder.iconView.setImageResource(R.mipmap.dc_ic_4g_card_add);
                holder.labelView.setText(R.string.dc_tire_pressure);
                break;
            case ADD_4G:
                holder.iconView.setImageResource(R.mipmap.dc_ic_4g_card_add);
                holder.labelView.setText(R.string.dc_4g_card_add_4g);
                break;
            case OUT_POWER:
                holder.iconView.setImageResource(R.drawable.dc_ic_4g_card_power_check);
                holder.labelView.setText(R.string.dc_out_power_monitor);
                break;
        }
    }

    /**
     * 设置卡片状态：4G/胎压
     */
    public void setCardStates(boolean has4g, boolean hasTp) {
        // has4g is taken even while 4G is hidden and applies once it is shown again, but hasTp is
        // ignored while TP is hidden. The pending flags are not cleared here, so the next single
        // setter still rebuilds once.
        boolean update = false;
        if (this.has4g != has4g) {
            this.has4g = has4g;
            update = true;
        }
        if (!hideTp && this.hasTp != hasTp) {
            this.hasTp = hasTp;
            update = true;
        }

        if (update) {
            rebuildCards();
        }
    }
    /**
     * 单项设置4g的状态（首次调用必定更新，相同数据不会触发更新）
     */
    public void set4gConnected(boolean has4g) {
        // While 4G is hidden the value is dropped and pending4gInit stays set, so the first call
        // after unhiding always rebuilds.
        if (hide4g) return;
        if (pending4gInit || this.has4g != has4g) {
            this.has4g = has4g;
            rebuildCards();
            pending4gInit = false;
        }
    }

    /**
     * 单项设置TP的状态（首次调用必定更新，相同数据不会触发更新）
     */
    public void setTpConnected(boolean hasTp) {
        // As with 4G, a value sent while TP is hidden is discarded rather than stored.
        if (hideTp) return;
        if (pendingTpInit || this.hasTp != hasTp) {
            this.hasTp = hasTp;
            rebuildCards();
            pendingTpInit = false;
        }
    }

    /**
     * 设置是否隐藏4g入口
     */
    public void setHide4g(boolean hide4g) {
        // The grid is rebuilt at once using the last stored has4g.
        if (this.hide4g != hide4g) {
            this.hide4g = hide4g;
            rebuildCards();
        }
    }

    /**
     * 设置是否隐藏TP入口
     */
    public void setHideTp(boolean hideTp) {
        if (this.hideTp != hideTp) {
            this.hideTp = hideTp;
            rebuildCards();
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public int getCardCount() {
        return cards.size();
    }

    public void setSourceCards(List<CardType> cards) {
        // No rebuild happens here; the new list shows only after a later state change triggers
        // rebuildCards.
        this.sourceCards = cards;
    }

    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView labelView;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            labelView = itemView.findViewById(R.id.name);
            // Only the icon takes taps, not the whole cell.
            iconView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onCardClick != null) {
                try {
                    // getBindingAdapterPosition can be NO_POSITION (-1) while the layout changes;
                    // cards.get then throws, and that exception is caught here along with any from
                    // the consumer, whose accept declares Exception.
                    onCardClick.accept(cards.get(getBindingAdapterPosition()));
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
