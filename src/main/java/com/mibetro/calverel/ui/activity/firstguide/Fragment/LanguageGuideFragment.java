/*
 * Lets the user pick the device language during the guide. The builder stores the current language
 * and the list of choices in the arguments. onViewCreated reads them, fills a RecyclerView through
 * LanguageAdapter, and keeps Next disabled until a row is tapped. A tap records pendingLanguage
 * and highlights that row. Next then either moves on at once when the pick equals the language
 * already set, or submits it through the presenter's setApkLanguage and moves on only after a true
 * result. onResume clears the highlight and disables Next again, so the user must tap a row anew.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

import java.util.ArrayList;
import java.util.List;

public class LanguageGuideFragment extends BaseGuideFragment {
    private TextView nextButton;
    /**
     * This list is replaced by the arguments' list in onViewCreated and becomes null if that key
     * is missing. The adapter shares the same reference, so adapter positions index straight into
     * it.
     */
    private ArrayList<String> languages = new ArrayList<>();
    /**
     * The language the device is known to use. It starts from the arguments and is updated only
     * after a successful write.
     */
    private String selectedLanguage = "";
    /**
     * The language of the last tapped row, which is not yet confirmed by the device.
     */
    private String pendingLanguage = "";

    private LanguageAdapter languageAdapter;

    public static class LanguageGuideBuilder extends GuideItem<LanguageGuideFragment> {
        String selected;

        List<String> languages;

        @NonNull
        @Override
        public LanguageGuideFragment createView() {
            LanguageGuideFragment fragment = new LanguageGuideFragment();
            Bundle bundle = buildArgs();
            bundle.putString("key_param1", selected);
            // The cast requires setArgs to have been given an ArrayList or null; any other List
            // type throws ClassCastException here.
            bundle.putStringArrayList("key_param2", (ArrayList<String>) this.languages);

            fragment.setArguments(bundle);
            return fragment;
        }

        public LanguageGuideBuilder setArgs(List<String> languages, @Nullable String currentLanage) {
            this.selected = currentLanage;
            this.languages = languages;

            return this;
        }

        @Override
        public LanguageGuideBuilder setTitle(String title) {
            super.setTitle(title);
            return this;
        }
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_language, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // This becomes null when the builder got a null current language. A later Next then
            // compares a picked language against null, equals returns false, and the language is
            // submitted.
            selectedLanguage = getArguments().getString("key_param1");
            languages = getArguments().getStringArrayList("key_param2");
        }

        nextButton = view.findViewById(R.id.next);
        // Next starts disabled so pendingLanguage can't be submitted before a row is chosen.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(v -> {
            proceedToNext();
        });

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        languageAdapter = new LanguageAdapter();
        languageAdapter.setData(_mActivity, languages, this::onLanguageChosen);
        recyclerView.setAdapter(languageAdapter);
    }

    /**
     * position is the adapter position captured when the row was bound.
     */
    private void onLanguageChosen(int position) {
        pendingLanguage = languages.get(position);

        nextButton.setEnabled(true);
        languageAdapter.setSelectedPosition(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseProjectActivity) _mActivity).applyBarBackgroundColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));

        // pendingLanguage is not cleared here. Next stays disabled, though, so the old value can't
        // be submitted until a new row is tapped.
        if (languageAdapter != null) {
            languageAdapter.setSelectedPosition(-1);
            nextButton.setEnabled(false);
        }
    }

    private void proceedToNext() {
        // The write is skipped only when the pick equals the current language. Example: with
        // selected "A", tapping "A" moves straight on, while tapping "B" sends "B" to the device
        // first.
        if (pendingLanguage == null || !pendingLanguage.equals(selectedLanguage)) {
            submitModify();

        } else {
            showGuide(LanguageGuideBuilder.class);
        }
    }

    private void submitModify() {
        // The progress shown here is hidden on both the result and the error path.
        showCircleProgress();
        addDisposable(getPresenter().setApkLanguage(pendingLanguage).subscribe(this::onModifyResult, this::onModifyError));
    }

    private void onModifyResult(Boolean result) throws Exception {
        hideCircleProgress();
        // Only a true result advances the guide and updates selectedLanguage, so a later Next with
        // the same pick won't write again. The snack is shown either way, with text matching the
        // result.
        if (result) {
            selectedLanguage = pendingLanguage;

            showGuide(LanguageGuideBuilder.class);
        }
        showSnack(result ? getGuideActivity().getString(R.string.modify_success) : getGuideActivity().getString(R.string.modify_fail));
    }

    /**
     * An error is handled like a false result: the page stays and the failure text is shown.
     */
    private void onModifyError(Throwable throwable) throws Exception {
        hideCircleProgress();
        showSnack(getGuideActivity().getString(R.string.modify_fail));
    }

    // ###################################### Adapters ##################################################

    public interface OnLanguageSelectedListener {
        void onItemSelected(int position);
    }

    public static class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        private Context context;
        /**
         * -1 means no row is selected, and every row is drawn unhighlighted with its check icon
         * hidden.
         */
        private int selectedPosition = -1;
        private ArrayList<String> languages;
        private OnLanguageSelectedListener listener;

        public void setData(Context context, ArrayList<String> languages, OnLanguageSelectedListener listener) {
            this.context = context;
            this.languages = languages;
            this.listener = listener;
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.dc_item_setting2, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            // A null entry gets no text, click listener or styling from this method.
            String item = languages.get(position);
            if (item != null) {
                holder.nameText.setText(item);
                holder.itemView.setOnClickListener(v -> onItemClick(position, v));

                // With a selection, the chosen row gets the accent color and a visible check while
                // the others get the plain color and a hidden check. Without a selection, all rows
                // are plain.
                if (selectedPosition != -1) {
                    holder.nameText.setTextColor(ContextCompat.getColor(context, position == selectedPosition ? R.color.colorAccent : R.color.dialog_text));
                    holder.checkIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.dialog_text));
                }
            }
        }

        private void onItemClick(int position, View v) {
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows, so onBindViewHolder never indexes into it.
            return languages != null ? languages.size() : 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            // Every row is rebound so that the old row loses its highlight and the new one gains
            // it.
            notifyDataSetChanged();
        }

        public static class LanguageViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView checkIcon;

            public LanguageViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.name);
                checkIcon = itemView.findViewById(R.id.selected_iv);
            }
        }
    }
}
