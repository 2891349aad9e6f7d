/*
 * Shows one post and the comments on it. The post comes from the hosting activity's intent extra
 * "item" and is bound into a cached header view, and the comments fill the rows below. Comments
 * are fetched only while the preference flag "p_share_state_settingqq" is set. Otherwise the
 * footer shows a not-bound message, and tapping it opens a bind activity instead. Later pages use
 * the last loaded comment's u_date and nid as the cursor. addListener must run before initfooter
 * or initfooter_nobind, because both post through the Handler it creates, and that Handler turns
 * the base class's message codes into list refreshes and footer text.
 */
package com.ellavel.yzcz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.ListFragment;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.utils.MyWeiboDao;
import com.ellavel.yzcz.utils.StringUtils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

import java.util.Date;

public class WeiboInfoFragment_qq extends ListFragment<Items> {
    View itemView;
    WeiboItemInfo itemInfo = null;
    /**
     * Base address of the bind page. The footer click handler appends pid, cid=3, the stored user
     * id and finally "&sname=qq".
     */
    String url = "http://push.cms.example/wb/bind_v2.php";

    public static WeiboInfoFragment_qq newInstance(String type, String parttype) {
        WeiboInfoFragment_qq tf = new WeiboInfoFragment_qq();
        tf.initType(type, parttype);
        return tf;
    }

    /**
     * Row taps do nothing here: this returns true without acting, and addListener also clears the
     * list's item click listener.
     */
    public boolean dealClick(Items item, int position) {
        return true;
    }

    public void findView() {
        mList_footer.setBackgroundResource(R.color.layout_bg);
        super.findView();
        // Holds the post passed in by the activity. getListHeadview reads the same extra again on
        // each call instead of using this field.
        itemInfo = (WeiboItemInfo) ((Activity) mContext).getIntent()
                .getSerializableExtra("item");
        footer_text.setText(mContext.getResources().getString(R.string.loading));
        footer_pb.setVisibility(View.VISIBLE);
        isShowAD = false;
    };

    /**
     * Inflates a fresh row on every call and ignores the recycled view passed in. title is used as
     * the commenter name, other as the time and des as the comment text.
     */
    public View getListItemview(View itemView, Items item, int position) {//当前是评论
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_wb_comments, null);
        ViewHolder holder = new ViewHolder();
        holder.user_name = (TextView) view.findViewById(R.id.wb_commenter_name);
        holder.create_time = (TextView) view.findViewById(R.id.wb_comment_time);
        holder.text = (TextView) view.findViewById(R.id.wb_comment);
        holder.user_name.setText(item.title);
        // item.other must be a decimal string of epoch milliseconds; anything else makes parseLong
        // throw NumberFormatException.
        holder.create_time.setText(StringUtils.timeStatus(new Date(Long
                .parseLong(item.other))));
        holder.text.setText(item.des);

        return view;
    }

    ;

    /**
     * Used only as a local bundle while binding a row; it is never stored as a view tag, so
     * nothing is reused.
     */
    class ViewHolder {
        TextView user_name, create_time, text;
    }

    public void addListener() {
        mList_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isloading blocks a second tap from starting another load while one is running;
                // it is set to true just before loadMore is called.
                if (!isloading) {// 加载更多没在执行
                    if (PerfHelper.getBooleanData("p_share_state_settingqq")) {// 已经绑定
                        try {
                            footer_text.setText(mContext.getResources().getString(
                                    R.string.loading));
                            footer_pb.setVisibility(View.VISIBLE);
                            isloading = true;
                            loadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Not bound: the bind page URL is built as url + "?pid=" + pid +
                        // "&cid=3&uid=" + user id, and "&sname=qq" is added when it is put in the
                        // intent.
                        String pushbind = url + "?pid=" + FinalVariable.pid
                                + "&cid=3" + "&uid="
                                + PerfHelper.getStringData("p_user_setting");
                        Intent intent = new Intent();
                        intent.putExtra("m_mainurl", pushbind + "&sname="
                                + "qq");
                        intent.putExtra("sname", "qq");
                        // An implicit intent whose action name comes from the activity_share_bind
                        // string resource.
                        intent.setAction(getResources().getString(
                                R.string.activity_share_bind));
                        startActivity(intent);
                    }
                }
            }
        });
        mListview.setOnItemClickListener(null);
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The loading indicator is hidden for every message, including codes not handled
                // below.
                mLoading.setVisibility(View.GONE);
                switch (msg.what) {
                    case 1001:
                        update();
                        break;
                    // Runs only while the footer is attached. When bound, an adapter holding
                    // exactly one entry shows the no-comments text and keeps the footer; a larger
                    // adapter drops the footer and resets its text. When not bound, the not-bound
                    // text is shown.
                    case 1002:
                        if (mListview != null && mList_footer != null && mListview.getFooterViewsCount() > 0) {
                            if (PerfHelper.getBooleanData("p_share_state_settingqq")) {
                                if (mlistAdapter.datas.size() == 1) {
                                    footer_text.setText("暂无评论");
                                    footer_pb.setVisibility(View.GONE);
                                } else {
                                    mListview.removeFooterView(mList_footer);
                                    initfooter();
                                }
                            } else {
                                initfooter_nobind();
                            }
                        }
                        break;
                    case 1004:// 网络错误
                        Utils.showToast(R.string.network_error);
                        initfooter();
                        break;
                    case 1007:// 没有数据
                        Utils.showToast(nodata_tip);
                        initfooter();
                        break;
                    // Puts the footer back only if the list currently has none, so repeated 1006
                    // messages never add it twice.
                    case 1006:
                        if (mListview != null && mList_footer != null && mListview.getFooterViewsCount() == 0) {
                            mListview.addFooterView(mList_footer);
                        }
                        break;
                    // Empties the adapter's data before refreshing, then lets fillAd work on the
                    // emptied adapter.
                    case 1011:
                        if (mlistAdapter != null
                                && mlistAdapter.datas != null) {
                            mlistAdapter.datas.clear();
                        }
                        update();
                        fillAd(mlistAdapter);
                        break;
                    default:
                        break;
                }
            }

            ;
        };
    }

    ;

    /**
     * Posted through mHandler, so it runs on that handler's thread and can be called from a
     * loading thread. mHandler must already exist.
     */
    public void initfooter() {
        mHandler.post(new Runnable() {
            public void run() {
                footer_text.setText(mContext.getResources().getString(R.string.loading_n));
                footer_pb.setVisibility(View.GONE);

            }
        });

    }

    ;

    public void initfooter_nobind() {
        mHandler.post(new Runnable() {
            public void run() {
                footer_text.setText(mContext.getResources().getString(R.string.weibo_nobind));
                footer_pb.setVisibility(View.GONE);
            }
        });

    }

    ;

    /**
     * The url, page and count arguments are not used. oldtype is passed on as the id to
     * MyWeiboDao. When the bind flag is off, list is never assigned.
     */
    public Data getDataFromNet(String url, String oldtype, int page,
                               int count, boolean isfirst, String parttype) throws Exception {
        Data data = new Data();
        String s = "https://api.weibo.com/2/statuses/user_timeline.json?source=YOUR_APP_KEY&uid=" + oldtype + "&page=" + (page + 1)
                + "&count=" + count;
        // Marks the result with header type 1, whatever the bind state.
        data.headtype = 1;
        if (PerfHelper.getBooleanData("p_share_state_settingqq")) {
            // The first page uses "0" for both cursor values and flag "0". Later pages use the
            // last comment in the adapter with flag "1".
            if (isfirst) {
                data.list = MyWeiboDao.weibo_get_commentlist_m(
                        "qq", oldtype, "0", "0", "0");
            } else {
                // Requires the adapter to hold at least one item, because it reads the entry at
                // size - 1.
                Items item = (Items) mlistAdapter.datas.get(mlistAdapter.datas
                        .size() - 1);
                data.list = MyWeiboDao.weibo_get_commentlist_m(
                        "qq", oldtype, item.u_date,
                        item.nid, "1");
            }
        }

        return data;
    }

    /**
     * This screen has no local store, so the database path always yields null.
     */
    public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
        return null;
    }

    ;

    /**
     * Caches the header's child views so a later rebind skips the findViewById lookups.
     */
    static class Viewitem {
        TextView create_time, user_name, text, source, ccount, rcount, forword,
                comment, status, zf_username;
        ImageView user_img;
        FrameLayout text_img, re_img;
        LinearLayout retweeted;
    }

    public View getListHeadview(Object obj, int type) {
        Viewitem holder = null;
        // The header is inflated once and kept in itemView; later calls fetch the holder from the
        // view's tag and only rebind the data.
        if (itemView == null) {
            itemView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.wb_info_head_qq, null);
            holder = new Viewitem();
            holder.create_time = (TextView) itemView.findViewById(R.id.info_date);
            holder.user_img = (ImageView) itemView.findViewById(R.id.info_logo);
            holder.user_name = (TextView) itemView.findViewById(R.id.info_name);
            holder.text = (TextView) itemView.findViewById(R.id.wb_text);
            holder.text_img = (FrameLayout) itemView.findViewById(R.id.wb_myimageview);
            holder.retweeted = (LinearLayout) itemView.findViewById(R.id.wv_retweeted);
            holder.status = (TextView) itemView.findViewById(R.id.wb_status);
            holder.re_img = (FrameLayout) itemView.findViewById(R.id.retweeted_myimageview);
            holder.source = (TextView) itemView.findViewById(R.id.wb_source);
            holder.ccount = (TextView) itemView.findViewById(R.id.wb_pinglun_count);
            holder.rcount = (TextView) itemView.findViewById(R.id.wb_zhuanfa_count);
            holder.zf_username = (TextView) itemView.findViewById(R.id.wb_zf_username);
            holder.forword = (TextView) itemView.findViewById(R.id.title_forwoarding);
            holder.comment = (TextView) itemView.findViewById(R.id.title_comment);
            itemView.setTag(holder);
        } else {
            holder = (Viewitem) itemView.getTag();
        }
        // obj and type are ignored; the data always comes from the activity's "item" extra, and a
        // null extra leaves the header unbound.
        WeiboItemInfo info = (WeiboItemInfo) ((Activity) mContext).getIntent()
                .getSerializableExtra("item");
        if (info != null) {
            String img = info.getThumbnail_pic();
            // The image frame is shown only for a non-null, non-empty thumbnail address and is
            // hidden otherwise.
            if (!"".equals(img) && img != null) {
                ImageView iv = (ImageView) holder.text_img.findViewById(R.id.wb_myimageview_img);
                ShareApplication.mImageWorker
                        .loadImage(img, iv);
                // The image view's tag holds original_pic with "b" appended.
                iv.setTag(info.original_pic + "b");
                holder.text_img.setVisibility(View.VISIBLE);
            } else {
                holder.text_img.setVisibility(View.GONE);
            }
            ShareApplication.mImageWorker.loadImage(info.getProfile_image_url(),
                    holder.user_img);
            holder.user_name.setText(info.getName());
            Date date1 = info.getCreated_at();
            String time = StringUtils.timeStatus(date1);
            holder.create_time.setText(time);
            holder.text.setText(info.getText());

            // The repost block, with its name, text and optional thumbnail, is shown only when the
            // post wraps another one.
            if (info.getRetweeted() != null) {
                holder.retweeted.setVisibility(View.VISIBLE);
                holder.zf_username.setText(info.getRetweeted().getName());
                holder.status.setText(info.getRetweeted().getText());
                String thumbnail = info.getRetweeted().getThumbnail_pic();
                if (!"".equals(thumbnail) && thumbnail != null) {
                    ImageView iv = (ImageView) holder.re_img
                            .findViewById(R.id.wb_retweeted__myimageview_img);
                    iv.setTag(info.getRetweeted().original_pic + "b");
                    ShareApplication.mImageWorker.loadImage(thumbnail,
                            iv);
                    holder.re_img.setVisibility(View.VISIBLE);
                } else {
                    holder.re_img.setVisibility(View.GONE);
                }
            } else {
                holder.retweeted.setVisibility(View.GONE);
            }
            // The counts go into one line, for example rCount 3 and cCount 5 give "原文共3次转播/5次评论".
            holder.rcount.setText("原文共" + info.getrCount() + "次转播/"
                    + info.getcCount() + "次评论");
            // Html.fromHtml removes the tags from the source markup, and string concatenation
            // keeps only the plain text.
            holder.source.setText("来自" + Html.fromHtml(info.getSource()));
        }
        return itemView;
    }

    @Override
    public void resumeAction() {
        if (mlistAdapter != null) {
            footer_text.setText(mContext.getResources().getString(R.string.loading));
            footer_pb.setVisibility(View.VISIBLE);
            initData();
        }
    }
}
