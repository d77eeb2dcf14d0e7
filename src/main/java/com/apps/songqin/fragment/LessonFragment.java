/*
 * Shows a paged lesson list that the user narrows with three dropdown filters and a three-button
 * segment control. On view creation it fetches categories from "course/category". On success it
 * fills the type, subject and stage option lists and calls initView. initView builds the
 * dropdowns, the list, the refresh handlers and the segment listener, then asks "course/explore"
 * for the first page. Every later request goes through loadData and reads shared fields: type from
 * the segment, lx/xd/xk for the filter ids, and curPage and isEnd for paging. Filter picks,
 * segment changes and pull-to-refresh set curPage to 1, so the reply replaces the list. Load-more
 * raises curPage, so its reply is appended.
 */
package com.apps.songqin.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.apps.songqin.R;
import com.apps.songqin.activity.LessonDetailActivity;
import com.apps.songqin.activity.LoginActivity;
import com.apps.songqin.activity.MyLessonActivity;
import com.apps.songqin.adapter.LessonNewAdapter;
import com.apps.songqin.adapter.ListDropDownAdapter;
import com.apps.songqin.model.LessonBean;
import com.apps.songqin.model.LessonModel;
import com.apps.songqin.model.LessonTypeModel;
import com.apps.songqin.util.ActivitySkipUtil;
import com.apps.songqin.util.Async;
import com.apps.songqin.util.Constant;
import com.apps.songqin.util.L;
import com.apps.songqin.util.SharedPreferencesUtil;
import com.apps.songqin.util.Tools;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yyydjk.library.DropDownMenu;

import cz.msebera.android.httpclient.Header;

import es.dmoral.toasty.Toasty;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LessonFragment extends Fragment {
    ListView listView;
    private ListDropDownAdapter lxAdapter;
    private ListDropDownAdapter xdAdapter;
    private ListDropDownAdapter xkAdapter;
    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it.
     */
    Unbinder unbinder;
    SmartRefreshLayout refreshLayout;
    private boolean isFlag = false;
    /**
     * Sent as "page" with each list request; the value 1 makes the next successful reply replace
     * the list instead of appending to it.
     */
    private int curPage = 1;
    /**
     * A reply shorter than this marks the last page: expecting 10 and receiving 7 sets isEnd.
     */
    private int pageSize = 10;
    /**
     * Updated only from a reply with non-null data; load-more checks it before asking for another
     * page.
     */
    private boolean isEnd = false;
    /**
     * Category id sent as categoryId ("52", "53" or "54"); the segment control and Constant keep
     * it in step with the checked button.
     */
    private String type = "52";
    private String curType;
    /**
     * Ids of the chosen type, stage and subject options; "0" is their value before any pick, and
     * the subject goes back to "0" on each segment change.
     */
    private String lx = "0", xd = "0", xk = "0";
    /**
     * Tab titles in display order; popupViews is filled in the same order (type list, subject
     * list, stage list) so each title sits over its own list.
     */
    private String headers[] = {"类型", "学科", "阶段"};
    private List<View> popupViews = new ArrayList<>();
    private List<LessonBean> lxList = new ArrayList<>();
    private List<LessonBean> xdList = new ArrayList<>();
    private List<LessonBean> xkList = new ArrayList<>();
    private LessonNewAdapter lessonAdapter;
    private final Gson gson = new Gson();
    private String yijiName = "";
    /**
     * Copy of the stored "is_login" boolean, read with true as the default; while it is true,
     * tapping a lesson opens LoginActivity instead of the details.
     */
    boolean notlogin = true;
    /**
     * Category reply kept after loadCate so segment changes can rebuild the subject options
     * without a new request.
     */
    private LessonTypeModel tpResult;
    @BindView(R.id.jiaoshizige)
    RadioButton jiaoshizige;
    @BindView(R.id.jiaoshizhaipin)
    RadioButton jiaoshizhaipin;
    @BindView(R.id.dianzi)
    RadioButton dianzi;
    @BindView(R.id.segmented2)
    SegmentedGroup segmented2;
    @BindView(R.id.dropDownMenu)
    DropDownMenu dropDownMenu;
    @BindView(R.id.wodekecheng)
    ImageView wodekecheng;
    @BindView(R.id.tops)
    LinearLayout tops;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson, container, false);

        unbinder = ButterKnife.bind(this, view);
        // Read once per created view, so a later change to the stored flag is seen only after the
        // view is recreated.
        notlogin = SharedPreferencesUtil.getBoolean(getContext(), "is_login", true);

        // initView, and with it the first lesson request, only runs after this call succeeds. If
        // it fails, a toast says so; then, as when success is not 1, the screen stays without
        // filters or list.
        loadCate();
        return view;
    }

    /**
     * 获取课程分类信息
     */
    private void loadCate() {

        // The category request carries no parameters.
        RequestParams params = new RequestParams();
        //发送请求并获取后台处理结果
        Async.post("course/category", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] responseHeaders, byte[] response) {
                // A view already destroyed (the user left first) gets no filters or list.
                if (code == 200 && getView() != null) {

                    L.i("main", new String(response) + "......" + type);
                    tpResult = gson.fromJson(new String(response), LessonTypeModel.class);
                    if (Tools.isIntNull(tpResult.getSuccess()) == 1) {
                        // Each list is cleared before refilling, so a repeated success replaces
                        // the options instead of duplicating them.
                        xkList.clear();
                        // type is picked from Constant as initView picks it, so the subjects match
                        // the segment it checks. Ids "53" and "54" both draw their subjects from
                        // getZpxueke.
                        type = Constant.IS_DIANZI ? "54" : Constant.flag == 2 ? "53" : "52";
                        if (type.equals("52")) {
                            xkList.addAll(LessonBean.traXk(tpResult.getInfo().getZgzxueke()));
                        } else if (type.equals("53")) {
                            xkList.addAll(LessonBean.traXk(tpResult.getInfo().getZpxueke()));
                        } else if (type.equals("54")) {
                            xkList.addAll(LessonBean.traXk(tpResult.getInfo().getZpxueke()));
                        }
                        xdList.clear();
                        xdList.addAll(LessonBean.traXd(tpResult.getInfo().getXueduan()));
                        lxList.clear();
                        lxList.addAll(LessonBean.traCategory(tpResult.getInfo().getLeibie()));
                        // Runs only after all three lists are filled, because initView's adapters
                        // wrap these same list objects.
                        initView();

                    }
                }
            }

            @Override
            public void onFailure(int code, Header[] responseHeaders, byte[] response, Throwable error) {
                if (getContext() != null) {
                    Toasty.normal(getContext(), "加载失败，请检查网络").show();
                }
            }
        });
    }

    /**
     * 获取课程信息
     */
    private void loadData(String act, String leibie, String xueduan, String xueke) {
        // Builds one request from the given category and filter ids plus curPage; the reply either
        // replaces the list (curPage 1) or is appended to it.
        L.i("main", "loadData:::" + act);
        RequestParams params = new RequestParams();
        params.put("categoryId", act);
        // The subject id goes under "zxueke" for category "52" and under "xueke" for "53" and
        // "54"; any other category sends no subject at all.
        if (act.equals("52"))
            params.put("zxueke", Tools.isNull(xueke));
        else if (act.equals("53"))
            params.put("xueke", Tools.isNull(xueke));
        else if (act.equals("54"))
            params.put("xueke", Tools.isNull(xueke));
        params.put("xueduan", Tools.isNull(xueduan));
        params.put("leibie", Tools.isNull(leibie));
        // curPage is read when the request is built, not when the reply arrives.
        params.put("page", curPage);
        //发送请求并获取后台处理结果
        Async.get("course/explore", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] responseHeaders, byte[] response) {
                if (code == 200) {
                    L.i("main", ":::::" + new String(response));
                    LessonModel lessonResult = gson.fromJson(new String(response), LessonModel.class);
                    // A reply with null data leaves the list and isEnd as they were.
                    if (lessonResult.getData() != null) {
                        if (curPage == 1) {
                            lessonAdapter.clear();
                            lessonAdapter.notifyDataSetChanged();
                        }
                        lessonAdapter.addAll(lessonResult.getData());
                        // With pageSize 10, a page of 10 items keeps isEnd false and a page of 3
                        // sets it true.
                        isEnd = lessonResult.getData().size() < pageSize;
                    }

                }
            }

            @Override
            public void onFailure(int code, Header[] responseHeaders, byte[] response, Throwable error) {
                // A failed request changes no fields; curPage keeps the value it was sent with.
                if (getContext() != null) {
                    Toasty.normal(getContext(), "加载失败，请检查网络").show();
                }
            }
        });
    }

    private void initView() {

        // Cleared first so that another initView call does not add three more popups to the menu.
        popupViews.clear();
        ListView lxView = new ListView(getContext());
        lxView.setDividerHeight(0);
        lxAdapter = new ListDropDownAdapter(getContext(), lxList);
        lxView.setAdapter(lxAdapter);
        lxView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All three filter listeners follow one pattern: mark the pick, put its name on
                // the tab, reset to page 1, store its id and reload. The reload uses all current
                // filter fields, so choices in the other two menus stay in effect.
                lxAdapter.setCheckItem(position);
                dropDownMenu.setTabText(lxList.get(position).getName());
                curPage = 1;
                lx = lxList.get(position).getId();
                loadData(type, lx, xd, xk);
                dropDownMenu.closeMenu();
            }
        });

        ListView xdView = new ListView(getContext());
        xdView.setDividerHeight(0);
        xdAdapter = new ListDropDownAdapter(getContext(), xdList);
        xdView.setAdapter(xdAdapter);
        xdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                xdAdapter.setCheckItem(position);
                dropDownMenu.setTabText(xdList.get(position).getName());
                curPage = 1;
                xd = xdList.get(position).getId();
                loadData(type, lx, xd, xk);
                dropDownMenu.closeMenu();
            }
        });

        // Declared final because the segment listener attaches a new adapter to this view when the
        // subject options change.
        final ListView xkView = new ListView(getContext());
        xkView.setDividerHeight(0);
        xkAdapter = new ListDropDownAdapter(getContext(), xkList);
        xkView.setAdapter(xkAdapter);
        xkView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                xkAdapter.setCheckItem(position);
                dropDownMenu.setTabText(xkList.get(position).getName());
                curPage = 1;
                xk = xkList.get(position).getId();
                loadData(type, lx, xd, xk);
                dropDownMenu.closeMenu();
            }
        });

        popupViews.add(lxView);
        popupViews.add(xkView);
        popupViews.add(xdView);

        // Inflated without a parent and handed to the dropdown menu as its content area below the
        // tabs.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lesson_listview, null);

        listView = view.findViewById(R.id.listView);
        // The adapter starts empty; the first successful loadData reply fills it.
        List<LessonModel.DataBean> list = new ArrayList<>();
        lessonAdapter = new LessonNewAdapter(getContext(), R.layout.fragment_lesson_listview_item, list);
        listView.setAdapter(lessonAdapter);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        L.i("main", popupViews.size() + ":::::" + headers.length);

        dropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, view);
        segmented2.setTintColor(getResources().getColor(R.color.index_zhenti_btn_color));

        yijiName = "" + SharedPreferencesUtil.getData(getContext(), "yijiName", "");
        L.i("main", "yijiId--------------yijiId>>>>" + yijiName);
        // Same rule as in loadCate: Constant.IS_DIANZI wins, flag 2 gives "53", and flags 0, 1 or
        // any other value give "52". These setChecked calls run before the segment listener is
        // attached, so they send no request themselves.
        if (Constant.IS_DIANZI) {
            jiaoshizige.setChecked(false);
            jiaoshizhaipin.setChecked(false);
            dianzi.setChecked(true);
            type = "54";
        } else if (Constant.flag == 0 || Constant.flag == 1) {
            jiaoshizige.setChecked(true);
            jiaoshizhaipin.setChecked(false);
            dianzi.setChecked(false);
            type = "52";
        } else if (Constant.flag == 2) {
            jiaoshizhaipin.setChecked(true);
            jiaoshizige.setChecked(false);
            dianzi.setChecked(false);
            type = "53";
        } else {
            jiaoshizige.setChecked(true);
            jiaoshizhaipin.setChecked(false);
            dianzi.setChecked(false);
            type = "52";
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //判断是否登录

                if (notlogin) {
                    ActivitySkipUtil.skipAnotherActivity(getActivity(), LoginActivity.class, false);
                } else {
                    // The adapter item is cast to LessonModel.DataBean; its id, title and type
                    // reach the detail screen as map entries.
                    LessonModel.DataBean dataBean = (LessonModel.DataBean) adapterView.getAdapter().getItem(position);
                    HashMap<String, Object> map = new HashMap<>();

                    map.put("id", dataBean.getId());
                    map.put("title", dataBean.getTitle());
                    map.put("type", dataBean.getType());
                    isFlag = false;
                    ActivitySkipUtil.skipAnotherActivity(getActivity(), LessonDetailActivity.class, map);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh animation is told to finish after 2000 ms, while the reload below
                // starts after 1000 ms.
                refreshlayout.finishRefresh(2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage = 1;
                        loadData(type, lx, xd, xk);
                    }
                }, 1000);

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // curPage rises before the isEnd check, so it keeps growing on each pull
                        // after the last page; a refresh, filter pick or segment change sets it
                        // back to 1.
                        curPage = curPage + 1;
                        L.i("main", "curPage...." + curPage);
                        if (!isEnd) {
                            loadData(type, lx, xd, xk);
                        } else {
                            Toasty.normal(getContext(), "没有更多啦O(∩_∩)O").show();
                        }
                    }
                }, 1000);
            }
        });

        segmented2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Each case resets the subject filter to "0" and rebuilds its adapter from the
                // stored categories. It keeps the type and stage filters.
                switch (checkedId) {
                    case R.id.jiaoshizige:
                        type = "52";
                        curPage = 1;
                        isFlag = true;
                        xkList.clear();
                        xkList.addAll(LessonBean.traXk(tpResult.getInfo().getZgzxueke()));
                        xk = "0";
                        // A new adapter is attached over the refilled xkList before the reload, so
                        // the subject menu shows the options for the new type.
                        xkAdapter = new ListDropDownAdapter(getContext(), xkList);
                        xkView.setAdapter(xkAdapter);
                        dropDownMenu.closeMenu();
                        loadData(type, lx, xd, xk);
                        break;
                    case R.id.jiaoshizhaipin:
                        isFlag = true;
                        type = "53";
                        curPage = 1;
                        xkList.clear();
                        xkList.addAll(LessonBean.traXk(tpResult.getInfo().getZpxueke()));
                        xk = "0";
                        xkAdapter = new ListDropDownAdapter(getContext(), xkList);
                        xkView.setAdapter(xkAdapter);
                        dropDownMenu.closeMenu();
                        loadData(type, lx, xd, xk);
                        break;
                    case R.id.dianzi:
                        isFlag = true;
                        type = "54";
                        curPage = 1;
                        xkList.clear();
                        xkList.addAll(LessonBean.traXk(tpResult.getInfo().getZpxueke()));
                        xk = "0";
                        xkAdapter = new ListDropDownAdapter(getContext(), xkList);
                        xkView.setAdapter(xkAdapter);
                        dropDownMenu.closeMenu();
                        loadData(type, lx, xd, xk);
                        break;
                }
            }
        });
        String yijiId = "" + SharedPreferencesUtil.getData(getContext(), "yijiId", "");
        L.i("main", "yijiId--------------yijiId>>>>" + yijiId);
        // The first list request passes null for all three filters rather than the lx, xd and xk
        // fields.
        loadData(type, null, null, null);
        // 我的课程
        wodekecheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySkipUtil.skipAnotherActivity(getActivity(), MyLessonActivity.class, false);
            }
        });

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, the checked button and type are set from Constant by
        // the same rule as in initView. Once initView has attached the segment listener, a change
        // in the checked button here also runs that listener, which reloads page 1 for the new
        // type.
        if (!hidden) {
            if (Constant.IS_DIANZI) {
                jiaoshizige.setChecked(false);
                jiaoshizhaipin.setChecked(false);
                dianzi.setChecked(true);
                type = "54";
            } else if (Constant.flag == 0 || Constant.flag == 1) {
                jiaoshizige.setChecked(true);
                jiaoshizhaipin.setChecked(false);
                dianzi.setChecked(false);
                type = "52";
            } else if (Constant.flag == 2) {
                jiaoshizhaipin.setChecked(true);
                jiaoshizige.setChecked(false);
                dianzi.setChecked(false);
                type = "53";
            } else {
                jiaoshizige.setChecked(true);
                jiaoshizhaipin.setChecked(false);
                dianzi.setChecked(false);
                type = "52";
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets the bound view fields to null; calling it a second time throws
        // IllegalStateException.
        unbinder.unbind();
    }
}
