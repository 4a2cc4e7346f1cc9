/*
 * Dialog that lets the user pick a face from a wheel, previews its cover and reports the choice
 * through OnFaceSelectListener. newInstance puts the face list and the preselected id into the
 * arguments and attaches the listener. initViews reads them, builds the wheel labels while
 * choosing the starting index, and previews that entry. Each wheel move updates selectedMateriel;
 * the pick button dismisses the dialog and hands that face to the listener.
 */
package com.yx.shakeface.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.yx.shakeface.R;
import com.yx.shakeface.http.bean.data.FaceListBean;
import com.yx.shakeface.util.FileLogger;
import com.yx.shakeface.util.ImageLoader;
import com.yx.shakeface.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class FaceSelectFragment extends BaseDialFragment implements View.OnClickListener, WheelView.OnWheelViewListener {
    public interface OnFaceSelectListener {
        /**
         * Called with the face chosen when the pick button is pressed.
         *
         * @param data the chosen face
         */
        void onFaceSelected(FaceListBean.Materiel data);
    }

    public static String FRAGMENT_TAG = "FACE_SELECT_FRAGMENT";
    private ImageView coverView;
    private WheelView faceWheel;
    private Button pickButton;
    private ArrayList<FaceListBean.Materiel> materiels;
    private FaceListBean.Materiel selectedMateriel;
    private OnFaceSelectListener listener;
    /**
     * initialId comes from the arguments. selectedIndex is the 0-based wheel position and stays -1
     * until one is chosen.
     */
    private int initialId = -1;
    private int selectedIndex = -1;

    private void setListener(OnFaceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * @param materiels        the Facedata of WheelView source
     * @param preSelectedId    id of the face selected at beginning, -1 for none
     * @param listener         callback
     * @return new instance of FaceSelectFragment
     */
    public static FaceSelectFragment newInstance(ArrayList<FaceListBean.Materiel> materiels, int preSelectedId, OnFaceSelectListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("datas", materiels);
        args.putInt("select", preSelectedId);
        FaceSelectFragment fragment = new FaceSelectFragment();
        // The listener is kept only in a field, because it cannot go into the Bundle.
        fragment.setListener(listener);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void onSetup() {
        // A picker that the system restores has no listener: the fragment that showed it takes its place.
        if (listener == null && getParentFragment() instanceof OnFaceSelectListener) {
            listener = (OnFaceSelectListener) getParentFragment();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_face_select;
    }

    @Override
    protected void initViews() {
        setCancelable(true);
        coverView = contentView.findViewById(R.id.iv_face_cover);
        faceWheel = contentView.findViewById(R.id.face_pick);
        pickButton = contentView.findViewById(R.id.btn_pick);
        pickButton.setOnClickListener(this);
        faceWheel.setOnWheelViewListener(this);
        // Must run before buildItemLabels, which reads materiels and initialId.
        readArguments();
        List<String> items = buildItemLabels();

        faceWheel.setItems(items);
        // If nothing matched, the wheel starts at the first entry.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        faceWheel.setSelection(selectedIndex);
        // Previews the starting entry without waiting for a wheel event. The empty label is not
        // used by onSelected.
        onSelected(selectedIndex + 1,"");
    }

    /**
     * read fragment arguments
     */
    private void readArguments() {
        if (getArguments() != null) {
            materiels = (ArrayList<FaceListBean.Materiel>) getArguments().getSerializable("datas");
            initialId = getArguments().getInt("select", -1);
        }
    }

    private List<String> buildItemLabels() {
        List<String> labels = new ArrayList<>();
        // Null entries get no label, so wheel positions match list indexes only when the list
        // holds no nulls.
        if (materiels != null && materiels.size() > 0) {
            for (int i = 0; i < materiels.size(); i++) {
                FaceListBean.Materiel data = materiels.get(i);
                if (data != null) {
                    labels.add(data.getTitle());
                    // Without a preselected id, the first entry with source 1 wins; for example,
                    // sources [2, 1, 1] give index 1.
                    if (initialId == -1) {//-1为没有默认值
                        if (selectedIndex == -1 && data.getSource() == 1) {
                            selectedIndex = i;
                        }
                    } else {
                        // With an id, the last entry carrying that id wins. If none matches,
                        // selectedIndex stays -1.
                        if (initialId == data.getId()) {
                            selectedIndex = i;
                        }
                    }
                }
            }
        }
        return labels;
    }

    @Override
    public void onSelected(int position, String item) {
        // position here is 1-based, hence the -1. An entry that is null or has an empty
        // bundle leaves the cover and selectedMateriel unchanged.
        FaceListBean.Materiel materiel = materiels.get(position - 1);
        if (materiel != null && !TextUtils.isEmpty(materiel.getBundle())) {
            // Ids 1 to 5 use covers bundled as drawables. Any other id loads a cover from a URL
            // built from its bundle.
            if (materiel.getId() >= 1 && materiel.getId() <= 5) {
                ImageLoader.loadResource(coverView, getCoverResId(materiel.getId()));
            } else {
                // The transparent placeholder shows nothing while the remote cover loads.
                ImageLoader.loadWithPlaceholder(hostContext, coverView, ImageLoader.buildImageUrl(8,materiel.getBundle()),R.color.transparent);
            }
            selectedMateriel = materiel;
        }
    }

    private int getCoverResId(int materielId) {
        // Id 1 and any unlisted id fall back to this default cover; for example, 3 maps to its own
        // drawable instead.
        int resId = R.drawable.ic_face_blue_cover;
        switch (materielId) {
            case 2:
                resId = R.drawable.ic_face_uu_cover;
                break;
            case 3:
                resId = R.drawable.ic_face_star1_cover;
                break;
            case 4:
                resId = R.drawable.ic_face_hongdou1_cover;
                break;
            case 5:
                resId = R.drawable.ic_face_yola1_cover;
                break;
            default:
                break;
        }
        return resId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pick:
                // The dialog closes first and the listener is called after. With no selection or
                // no listener, the choice is only logged.
                dismissDialog();
                if (selectedMateriel != null && listener != null) {
                    listener.onFaceSelected(selectedMateriel);
                } else {
                    FileLogger.writeCommonLog("select face fragment select data is null");
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected float getDimAmount() {
        // Dims the screen behind the dialog by half, overriding the base default of 0.
        return 0.5f;
    }
}
