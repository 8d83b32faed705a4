/*
 * Menu of shot codes: a horizontal recycler of top-level codes and a grid of the chosen code's
 * property items, with three view states. loadShotCodes must run before use; it fetches codes for
 * a media and category, prepends a save code and wires the adapter, whose item clicks go through
 * itemListener: scroll to the selection, record it, forward to the caller's listener, then refresh
 * the grid. collapse hides only the recycler, hide hides the whole view and expand shows both;
 * each stores the new state and reports it to the listener.
 */
package co.welmevia.shottags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.ShotCodeGridAdapter;
import co.welmevia.adapter.ShotCodesAdapter;
import co.welmevia.app.R;
import co.welmevia.helpers.recyclerview.CenterLayoutManager;

import app.actions.ShotHelper;
import app.model2.ShareMedia;
import app.shot.HelpNode;
import app.ui.base.BaseActivity;

import common.util.thread.delay.DelayedRunner;

import java.util.List;

public class ShotTypeMenuLayout extends LinearLayout {

    /**
     * Recomputed from the inflated visibilities in initView.
     */
    private ViewState viewState = ViewState.OPEN;
    public enum ViewState { OPEN, HIDE, COLLAPSED }

    protected List<HelpNode> shotCodes;
    ShotCodesAdapter shotCodeAdapter;
    ShotCodeGridAdapter subTypeAdapter;
    /**
     * Created in setupShotCodes, so scrollToSelectedShotCode needs loadShotCodes to have run
     * first.
     */
    CenterLayoutManager layoutManager;
    GridView subTypeGrid;

    /**
     * The caller's listener; itemListener and the state methods check it for null before
     * forwarding.
     */
    private ShotTypeMenuListener listener;
    RecyclerView tagRecycler;

    private BaseActivity activity;
    private HelpNode selectedShotCode;

    public interface ShotTypeMenuListener {
        void onViewStateChanged(ViewState state);
        void onShotCodeSelected(HelpNode parent, int position);
    }

    public ShotTypeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void setupSubTypeGrid() {
        subTypeGrid = (GridView) findViewById(R.id.gridViewSubShotTypeIcons);
        this.subTypeAdapter = new ShotCodeGridAdapter(activity);
        subTypeGrid.setAdapter(this.subTypeAdapter);
    }

    private void initView(final Context context) {
        View layout = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        layout = inflater.inflate(R.layout.view_shottag_custom, this);

        // The layout preview returns right after inflation, before the context is cast to
        // BaseActivity and the grid adapter is built.
        if(isInEditMode()) {
            return;
        }

        activity = (BaseActivity)context;
        tagRecycler = ((RecyclerView) layout.findViewById(R.id.recyclerViewShotCodes));
        LinearLayout shotSubCodeLayout = (LinearLayout) layout.findViewById(R.id.linearLayoutShotTags);

        setupSubTypeGrid();

        // The initial state follows the inflated layout: a gone root means HIDE, a gone recycler
        // COLLAPSED, otherwise OPEN.
        if (getVisibility() == GONE) {
            viewState = ViewState.HIDE;
        } else if (tagRecycler.getVisibility() == GONE) {
            viewState = ViewState.COLLAPSED;
        } else {
            viewState = ViewState.OPEN;
        }
    }

    private void setupShotCodes(List<HelpNode> children, final ShotTypeMenuListener listener) {
        this.shotCodes = children;
        this.listener = listener;
        // The adapter gets itemListener rather than the caller's listener, so a selection is
        // recorded here before being forwarded.
        this.shotCodeAdapter = new ShotCodesAdapter(activity, itemListener);

        tagRecycler.setAdapter(this.shotCodeAdapter);

        layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        tagRecycler.setLayoutManager(layoutManager);

        this.shotCodeAdapter.setItems(this.shotCodes);
    }

    private ShotTypeMenuListener itemListener = new ShotTypeMenuListener() {

        @Override
        public void onViewStateChanged(ViewState state) {
            if (listener != null) {
                listener.onViewStateChanged(state);
            }
        }

        @Override
        public void onShotCodeSelected(HelpNode parent, int position) {
            // The scroll target comes from the adapter's own selected position, not from
            // selectedShotCode.
            scrollToSelectedShotCode();

            selectedShotCode = parent;

            if (listener != null) {
                listener.onShotCodeSelected(parent, position);
            }

            updateSubTypes(parent);
        }
    };

    private void updateSubTypes(HelpNode parent) {
        // A code without properties hides the grid; otherwise its info items are prepended to the
        // grid adapter and the grid is shown.
        if (parent.getProperties() != null) {
            List<ShotCodeGridAdapter.ShotCodeItem> items = ShotHelper.buildShotInfoItems(parent.getProperties());
            this.subTypeAdapter.prependItems(items);

            subTypeGrid.setVisibility(VISIBLE);
        } else {
            subTypeGrid.setVisibility(GONE);
        }

    }

    public void collapse() {
        tagRecycler.setVisibility(GONE);

        viewState = ViewState.COLLAPSED;
        if (listener != null) {
            listener.onViewStateChanged(viewState);
        }
    }

    public void hide() {
        // The recycler's own visibility is untouched; expand sets both visible again.
        setVisibility(GONE);

        viewState = ViewState.HIDE;
        if (listener != null) {
            listener.onViewStateChanged(viewState);
        }
    }

    public HelpNode getSelectedShotCodes() {
        return selectedShotCode;
    }

    public ViewState getShotTagViewState() {
        return viewState;
    }

    public void loadShotCodes(ShareMedia media, String category, ShotTypeMenuListener listener) {
        List<HelpNode> children = ShotHelper.selectShotCode(media, category);
        final HelpNode saveTicket = ShotHelper.createSaveShotCode();

        // When no codes come back the save code is marked visited, an error dialog is shown and
        // ShotHelper's codes are reset, but the save code is still added so the menu has one item.
        if (children.isEmpty()) {
            saveTicket.setVisited(true);
            activity.getHelper().showMessageDialog(activity.getString(R.string.warning),
                    activity.getString(R.string.err_failed_load) + ": Shot Codes\n" + activity.getString(R.string.retry),
                    activity.getString(R.string.ok));
            ShotHelper.resetShotCodes();
        }

        // Index 0 puts the save code first: codes [A, B] become [save, A, B].
        children.add(0, saveTicket);

        setupShotCodes(children, listener);
    }

    public void expand() {
        tagRecycler.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        viewState = ViewState.OPEN;
        if (listener != null) {
            listener.onViewStateChanged(viewState);
        }

        // The scroll runs one second after the recycler is made visible.
        new DelayedRunner().runDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToSelectedShotCode();
            }
        }, 1000L);

    }

    public void scrollToSelectedShotCode() {
        layoutManager.smoothScrollToPosition(tagRecycler, null, shotCodeAdapter.getSelectedPosition());
    }

    public void setMenuState(ViewState viewState) {
        // Requesting the current state does nothing, so no repeated callback fires; otherwise the
        // matching transition runs and reports the change.
        if (viewState.equals(this.viewState)) {
            return;
        }

        switch (viewState) {
            case OPEN:
                expand();
                break;
            case HIDE:
                hide();
                break;
            case COLLAPSED:
                collapse();
                break;
        }
    }
}
