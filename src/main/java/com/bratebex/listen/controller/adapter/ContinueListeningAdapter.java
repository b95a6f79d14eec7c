/*
 * Shows on-demand audio items as RecyclerView rows, with ListAdapter diffing each submitted list
 * through AudibleDiffCallback. Each row is bound by setAudible, which draws the image and title
 * and then picks one of two states: an expired state (grey text, grayscale image, zero progress,
 * row not clickable) or an active state (play or premium icon, progress, row click and spoken
 * description). Click handling comes from outside through two setters, and rows bound before a
 * setter is called keep the old listener. While attached, the adapter holds its RecyclerView so it
 * can scroll back to the top after a list change, and it starts and stops each row's progress
 * timer as the row enters or leaves the window.
 */
package com.bratebex.listen.controller.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.utils.AudibleDiffCallback;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.OnDemandProgress;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.utils.Log;

import java.util.List;

public class ContinueListeningAdapter extends ListAdapter<AudibleOnDemandItem, RecyclerView.ViewHolder> {

    /**
     * Application singleton, used for resources, language strings, premium state and playback
     * state while binding.
     */
    private ListenMainApplication app;

    /**
     * The only view type; getItemViewType returns it for every position, so every holder is an
     * AudibleViewHolder.
     */
    private static final int AUDIBLE_TYPE = 0;

    private View.OnClickListener audibleButtonListener;

    private View.OnClickListener playButtonListener;

    /**
     * Set in onAttachedToRecyclerView and nulled on detach; null means "not attached", and the
     * scroll code checks for it.
     */
    private RecyclerView recItems;

    /**
     * Applied to lytButton only in active rows, and the clicked view's tag carries the
     * AudibleOnDemandItem.
     */
    public void setAudibleButtonListener(View.OnClickListener audibleButtonListener) {
        this.audibleButtonListener = audibleButtonListener;
    }

    /**
     * Shared by the play icon and the premium icon; both carry the item as their tag.
     */
    public void setPlayButtonListener(View.OnClickListener playButtonListener) {
        this.playButtonListener = playButtonListener;
    }

    @Override
    public void onCurrentListChanged(@NonNull List<AudibleOnDemandItem> previousList, @NonNull List<AudibleOnDemandItem> currentList) {
        // List.equals compares element by element, so resubmitting an equal list does not scroll.
        if (previousList.equals(currentList))
            return;

        // Scroll to beginning
        if (recItems == null)
            return;
        // The scroll runs 1000 ms later on the view's queue; recItems is checked again inside
        // because a detach in the meantime sets it to null.
        recItems.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recItems != null)
                    recItems.getLayoutManager().smoothScrollToPosition(recItems, new RecyclerView.State(), 0);
            }
        }, 1000);
    }

    /**
     * The diff callback decides item identity and content equality whenever submitList computes
     * changes.
     */
    public ContinueListeningAdapter() {
        super(new AudibleDiffCallback());

        app = ListenMainApplication.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AUDIBLE_TYPE) {
            // Inflated with attachToRoot false, because the RecyclerView adds the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_continue_listening_audible, parent, false);
            return new AudibleViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AudibleOnDemandItem item = getItem(position);

        // This cast is valid because onCreateViewHolder only builds AudibleViewHolder for the
        // single view type.
        setAudible(((AudibleViewHolder) holder), item);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Starting on attach and stopping on detach means only rows in the window run a progress
        // timer, and recycled rows do not keep ticking.
        if (holder instanceof AudibleViewHolder) {
            ((AudibleViewHolder) holder).startProgressTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AudibleViewHolder) {
            ((AudibleViewHolder) holder).stopProgressTimer();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recItems) {
        super.onAttachedToRecyclerView(recItems);
        this.recItems = recItems;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recItems = null;
    }

    @Override
    public int getItemViewType(int position) {
        return AUDIBLE_TYPE;
    }

    private void setAudible(final AudibleViewHolder holder, AudibleOnDemandItem item) {
        // The image is center-cropped, then given 16-pixel rounded corners, then cross-faded in;
        // the load is tied to the application context rather than to a screen.
        GlideApp.with(app).load(item.imageUrl).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(16))).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgAudible);
        holder.txtTitle.setText(item.title.trim());

        holder.setAudible(item);

        // The matrix starts as identity and is applied in both branches at the end, so a recycled
        // row always has its previous grayscale or colour filter replaced.
        ColorMatrix colorMatrix = new ColorMatrix();

        // Expired items are shown greyed out, and their row click is removed, but the tag is still
        // set to the item.
        if (item.isExpired()) {
            int color = app.getResources().getColor(R.color.grey_777);
            holder.txtTitle.setTextColor(color);
            holder.txtInfo.setTextColor(color);

            // Saturation 0 turns the cover image grayscale; 1 below leaves colours unchanged.
            colorMatrix.setSaturation(0f);

            holder.prgListen.setProgress(0);

            holder.lytButton.setOnClickListener(null);
            holder.lytButton.setTag(item);
        } else {
            int color = app.getResources().getColor(R.color.grey_555);
            holder.txtTitle.setTextColor(color);
            holder.txtInfo.setTextColor(color);

            colorMatrix.setSaturation(1f);

            Log.d("STATE " + item.title + ": " + app.isAudiblePlaying(item));

            // Play button
            holder.imgPlay.setTag(item);
            holder.imgPlay.setOnClickListener(playButtonListener);

            Log.d("STATE " + item.title + ": " + app.isAudiblePlaying(item));

            // A non-premium user on a premium-only item sees the premium icon in place of play,
            // and both icons route to the same listener.
            if (!app.isUserPremium() && item.isPremiumOnly) {
                // Hide the play button and background circle
                holder.imgPlay.setVisibility(View.GONE);
                holder.imgPlayBackground.setVisibility(View.GONE);

                // Show the premium icon
                holder.imgPremium.setVisibility(View.VISIBLE);
            } else {
                // Show the play button and background circle
                holder.imgPlay.setVisibility(View.VISIBLE);
                holder.imgPlayBackground.setVisibility(View.VISIBLE);

                // Hide the premium icon
                holder.imgPremium.setVisibility(View.GONE);

                // The pause or play icon reflects playback at bind time; it only changes when the
                // row is bound again.
                if (app.isAudiblePlaying(item)) {
                    holder.imgPlay.setImageResource(R.drawable.pause_small);
                }
                else {
                    holder.imgPlay.setImageResource(R.drawable.play_small);
                }
            }

            // Premium icon
            holder.imgPremium.setTag(item);
            holder.imgPremium.setOnClickListener(playButtonListener);

            // PROGRESS
            OnDemandProgress.setOnDemandProgress(holder.txtInfo, holder.prgListen, item);

            holder.lytButton.setOnClickListener(audibleButtonListener);
            holder.lytButton.setTag(item);

            // The template's #TITLE# is replaced with the untrimmed title, while the visible text
            // uses the trimmed one.
            String audibleButtonTemplate = app.getLanguageString("access_audibles_audible_button", "access_suffix_button");
            String audibleButtonText = audibleButtonTemplate.replace("#TITLE#", item.title);
            holder.lytButton.setContentDescription(audibleButtonText);
        }

        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        holder.imgAudible.setColorFilter(colorFilter);
    }
}
