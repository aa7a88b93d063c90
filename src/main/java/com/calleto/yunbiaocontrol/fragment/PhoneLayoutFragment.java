/*
 * Lists layouts requested with the layoutFrom value "1" in a paged grid, lets the user filter them
 * by direction, and opens a tapped layout in PreviewLayoutActivity. The view is built in
 * onCreateView, but the token read and initList happen in onStart, so each start discards the
 * loaded pages and fetches page 1 again. loadLayouts appends each page to layoutList behind the
 * adapter. The filter menu on the shared ProgramFragment.phoneButton clears the list and restarts
 * at page 1 with a new direction, and a NetworkEvent with status "0" also rebuilds it through
 * initList.
 */
package com.calleto.yunbiaocontrol.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.PreviewLayoutActivity;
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

public class PhoneLayoutFragment extends BaseFragment {

    /**
     * Read once per onStart from SpUtil and reused for every request until the next start.
     */
    private String accessToken;
    /**
     * Direction query value; onStart resets it to empty, and the filter menu sets it to "1" or
     * "0".
     */
    private String direction;
    private PullToRefreshGridView gridView;
    private LayoutAdapter adapter;
    private List<LayoutBean> layoutList;
    private ImageView emptyView;
    private LoadingDialog loadingDialog;

    /**
     * Page most recently requested; loadLayouts overwrites it from its page string.
     */
    private int currentPage = 1;

    @Override
    protected void initFragmentViews() {}

    // Builds the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone, container, false);
        gridView = (PullToRefreshGridView) view.findViewById(R.id.gv_phone_content);
        emptyView = (ImageView) view.findViewById(R.id.iv_phone_no_layout);
        // Loading waits until onStart, which needs gridView and emptyView assigned here first.
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resetting here drops any chosen filter on each restart: after picking "1", leaving and
        // returning, the reload sends an empty direction.
        direction = "";
        accessToken = SpUtil.getValue(getContext(), "accesstoken", "");

        initList();
    }

    /**
     * Creates a fresh list and adapter on each call, so loaded pages and the old adapter are
     * discarded before page 1 is fetched again. It also binds the pull-up and phoneButton
     * listeners again.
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
                // With currentPage at 3 this asks for page "4"; the answer is appended after the
                // pages already shown.
                loadLayouts(Integer.toString(++currentPage), direction);
                gridView.onRefreshComplete();
            }
        });

        // phoneButton is static and assigned in ProgramFragment.onCreateView, which must have run
        // first.
        ProgramFragment.phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(getContext());
            }
        });

    }

    /**
     * Sends one asynchronous GET and returns at once. The callback appends the parsed items, so a
     * fresh result set needs layoutList cleared first.
     */
    private void loadLayouts(String pageNow, String layoutDirection) {
        currentPage = Integer.parseInt(pageNow);

        loadingDialog = new LoadingDialog(getContext(), "", R.drawable.frame, R.style.handset);
        loadingDialog.show();
        // Held per request so the callbacks close the dialog this call opened, not whatever
        // loadingDialog points to later.
        final LoadingDialog shownDialog = loadingDialog;

        RequestParams params = new RequestParams("https://www.signage.example/api/layout/list.html");
        params.addQueryStringParameter("accessToken",""+ accessToken);
        params.addQueryStringParameter("layoutFrom", "1");
        params.addQueryStringParameter("direction",layoutDirection);
        params.addQueryStringParameter("pageNow",pageNow);

        Log.e("PhoneFragment", "getLayoutInfo params: direction=" + layoutDirection + ", pageNow=" + pageNow);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Cleared before parsing; it reappears only when the status isn't "1" or the
                    // accumulated list is still empty.
                    emptyView.setVisibility(View.GONE);

                    JSONObject layoutObject = new JSONObject(result);
                    String status = layoutObject.getString("status");

                    if (status.equals("1")) {
                        JSONArray layoutArray = layoutObject.getJSONArray("layoutList");
                        // A missing key in any element throws JSONException, leaving earlier
                        // elements in layoutList but skipping notifyDataSetChanged.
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
                        // This is the size of the whole list across pages, so an empty page 2
                        // after a full page 1 leaves the image hidden.
                        if (layoutList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try, so a JSON failure still closes the dialog.
                shownDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                shownDialog.dismiss();
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after onSuccess, onError or onCancelled, so this also
                // closes the dialog for a cancelled request.
                shownDialog.dismiss();

            }
        });

        // position indexes layoutList directly, and the id goes to PreviewLayoutActivity under
        // "editID".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String layoutId = layoutList.get(position).getId();
                Intent intent = new Intent();
                intent.setClass(getContext(), PreviewLayoutActivity.class);
                intent.putExtra("editID", layoutId);
                startActivity(intent);
            }
        });

    }

    /**
     * Filter popup anchored at the top-right. Each choice clears the list, records the direction
     * for later pages and reloads from page 1.
     */
    public void showMoreMenu(Context context){

        final FilterDialog dialog = new FilterDialog(context, R.style.Dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // 56dp below the top edge, in pixels for this screen density.
        lp.y = AppUtil.dpToPx(context, 56);
        window.setAttributes(lp);
        window.setGravity(Gravity.TOP|Gravity.RIGHT);

        dialog.setHorListener(new FilterDialog.HorListener() {
            @Override
            public void onHorClick() {
                // Must come before loadLayouts, which only appends.
                layoutList.clear();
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
     * When shown, phoneButton appears and pcButton hides; when hidden, the reverse. Only the
     * button whose click opens this class's filter menu is visible while this list is on screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible){
            ProgramFragment.phoneButton.setVisibility(View.VISIBLE);
            ProgramFragment.pcButton.setVisibility(View.GONE);
        }else {
            ProgramFragment.phoneButton.setVisibility(View.GONE);
            ProgramFragment.pcButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered from onCreate until onDestroy, so network events still arrive while the
        // view is being rebuilt.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread. Status "0" reloads page 1 through initList with the
     * current direction and token.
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
