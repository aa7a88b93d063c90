/*
 * Shows a paged grid of layouts fetched with the layoutFrom query value "0", and lets the user
 * filter them by direction or publish one. initList builds an empty list and adapter, requests
 * page 1, and wires the pull-up listener and the shared ProgramFragment.pcButton. loadLayouts
 * appends each page's items to layoutList, which the adapter reads. The filter menu clears the
 * list and restarts at page 1 with a new direction, and a NetworkEvent with status "0" rebuilds
 * everything through initList. currentPage and direction hold the paging state that every later
 * request reuses.
 */
package com.calleto.yunbiaocontrol.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.PublishLayoutActivity;
import com.calleto.yunbiaocontrol.adapter.LayoutAdapter;
import com.calleto.yunbiaocontrol.app.NetworkEvent;
import com.calleto.yunbiaocontrol.bean.LayoutBean;
import com.calleto.yunbiaocontrol.util.AppUtil;
import com.calleto.yunbiaocontrol.util.SpUtil;
import com.calleto.yunbiaocontrol.view.LoadingDialog;
import com.calleto.yunbiaocontrol.view.dialogs.FilterDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PcLayoutFragment extends BaseFragment {

    private PullToRefreshGridView gridView;
    private LayoutAdapter adapter;
    /**
     * Backs the adapter and collects items across pages; item click positions index straight into
     * it.
     */
    private List<LayoutBean> layoutList;
    private ImageView emptyView;
    /**
     * Replaced on every request; each callback keeps its own reference in shownDialog instead.
     */
    private LoadingDialog loadingDialog;

    /**
     * Sent as the direction query value; it starts empty in onCreateView and becomes "1" or "0"
     * from the filter menu.
     */
    private String direction;
    /**
     * Last requested page; loadLayouts sets it from its page string, so a filter reset puts it
     * back to 1.
     */
    private int currentPage = 1;

    @Override
    protected void initFragmentViews() {

    }

    // Builds the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pc, container, false);
        gridView = (PullToRefreshGridView) view.findViewById(R.id.gv_pc_content);
        emptyView = (ImageView) view.findViewById(R.id.iv_pc_no_layout);

        // Reset before initList so the first page request carries an empty direction.
        direction = "";

        // initList needs gridView and emptyView assigned above, because its listeners and
        // loadLayouts' callbacks use them.
        initList();
        return view;
    }

    /**
     * Starts from a fresh list and adapter, so calling it again, as onEventMainThread does,
     * discards the loaded pages and reloads page 1 with the current direction. It also sets the
     * pull-up and pcButton listeners again, replacing the earlier ones.
     */
    private void initList() {
		layoutList = new ArrayList<>();
		adapter = new LayoutAdapter(getActivity(), layoutList);
		gridView.setAdapter(adapter);

        loadLayouts("1", direction);

        gridView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {

            }

            // Loads the next page
            @Override
            public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {
                // Pre-increment: with currentPage at 1 this requests "2". loadLayouts parses that
                // back into currentPage, and the new page is appended after the items already
                // shown.
                loadLayouts(Integer.toString(++currentPage), direction);
                gridView.onRefreshComplete();

            }
        });

        // pcButton is a static view assigned in ProgramFragment.onCreateView, so that view must
        // exist before this runs.
        ProgramFragment.pcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(getContext());
            }
        });

    }

    /**
     * Sends one asynchronous GET for the given page and direction and returns before any item
     * arrives. The callback appends results to layoutList and never replaces them, so a caller
     * that wants a fresh list must clear it first, as the filter handlers do.
     */
    private void loadLayouts(String pageNow, final String layoutDirection) {
        // Parsing the string keeps currentPage in step with the page actually requested, for
        // example "1" after a filter reset.
        currentPage = Integer.parseInt(pageNow);

        loadingDialog = new LoadingDialog(getContext(), "", R.drawable.frame, R.style.handset);
        loadingDialog.show();
        // Captured per call so this callback dismisses the dialog it showed, even after a later
        // call has replaced the field.
        final LoadingDialog shownDialog = loadingDialog;

        RequestParams params = new RequestParams("https://www.signage.example/api/layout/list.html");
        params.addQueryStringParameter("accessToken", "" + SpUtil.getValue(getContext(), "accesstoken", ""));
        params.addQueryStringParameter("layoutFrom", "0");
        params.addQueryStringParameter("direction", layoutDirection);
        params.addQueryStringParameter("pageNow", pageNow);


        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Hidden first, then shown again below only when the outcome leaves nothing to
                    // display.
                    emptyView.setVisibility(View.GONE);

                    JSONObject layoutObject = new JSONObject(result);
                    String status = layoutObject.getString("status");

                    // Any status other than "1" shows the empty image and leaves items that are
                    // already loaded in place.
                    if (status.equals("1")) {
                        JSONArray layoutArray = layoutObject.getJSONArray("layoutList");
                        // Each element needs all five keys. A missing key throws JSONException,
                        // which stops the loop with the earlier elements already added and skips
                        // notifyDataSetChanged.
                        for (int i = 0; i < layoutArray.length(); i++) {
                            LayoutBean layout = new LayoutBean();
                            layout.setLayoutImg(layoutArray.getJSONObject(i).getString("layoutImg"));
                            layout.setName(layoutArray.getJSONObject(i).getString("name"));
                            layout.setUsecount(layoutArray.getJSONObject(i).getInt("usecount"));
                            layout.setId(layoutArray.getJSONObject(i).getString("id"));
                            layout.setDirection(layoutArray.getJSONObject(i).getString("direction"));
                            layoutList.add(layout);
                        }
                        adapter.notifyDataSetChanged();
                        // Checks the whole accumulated list, not this page: if page 1 brought 10
                        // items and page 2 brings none, the size is still 10 and the image stays
                        // hidden.
                        if (layoutList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the dialog also closes when parsing fails.
                shownDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Closes this request's dialog on a network or server error.
                shownDialog.dismiss();
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

        // Set again on every load; each call replaces the previous listener with an identical one.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                showPublishDialog(position);
            }
        });
    }

    /**
     * Asks for confirmation in a dialog; publish opens PublishLayoutActivity with the layout's id
     * under "layoutId". position indexes layoutList when publish is tapped, not when the dialog
     * opens.
     */
    public void showPublishDialog(final int position){

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.dialog_del_publish, null);

        TextView cancel = (TextView) view.findViewById(R.id.tv_phone_cancel);
        TextView publish = (TextView) view.findViewById(R.id.tv_phone_publish);
        builder.setView(view);
        // Back and outside taps don't close it, so only the two buttons do.
        builder.setCancelable(false);
        // show() builds and displays the dialog; the reference lets both button handlers dismiss
        // it.
        final android.support.v7.app.AlertDialog dialog = builder.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PublishLayoutActivity.class);
                intent.putExtra("layoutId", layoutList.get(position).getId());
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows the direction filter near the top-right corner. Either choice clears the list, stores
     * the new direction for later paging and reloads page 1.
     */
    public void showMoreMenu(Context context){

        final FilterDialog dialog = new FilterDialog(context, R.style.Dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Places the dialog 56dp below the top edge, converted to pixels for the current screen
        // density.
        lp.y = AppUtil.dpToPx(context, 56);
        window.setAttributes(lp);
        window.setGravity(Gravity.TOP|Gravity.RIGHT);

        dialog.setHorListener(new FilterDialog.HorListener() {
            @Override
            public void onHorClick() {
                // Cleared before the reload because loadLayouts only appends.
                layoutList.clear();
                // Stored so later pull-up pages keep this filter: the next pull-up sends pageNow
                // "2" with direction "1".
                direction = "1";
                loadLayouts("1", direction);
                dialog.dismiss();
            }
        });

        dialog.setVerListener(new FilterDialog.VerListener() {
            @Override
            public void onVerClick() {

                layoutList.clear();
                direction = "0";
                loadLayouts("1", direction);
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Both branches leave phoneButton hidden and pcButton visible in ProgramFragment's header;
     * both are static and must already be assigned.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible){
            ProgramFragment.phoneButton.setVisibility(View.GONE);
            ProgramFragment.pcButton.setVisibility(View.VISIBLE);
        }else {
            ProgramFragment.phoneButton.setVisibility(View.GONE);
            ProgramFragment.pcButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life so network events reach onEventMainThread;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread because of its name. Status "0" rebuilds the list
     * from page 1 with the current direction.
     */
    public void onEventMainThread(NetworkEvent event) {
        if (event.getStatus().equals("0")){
            initList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
