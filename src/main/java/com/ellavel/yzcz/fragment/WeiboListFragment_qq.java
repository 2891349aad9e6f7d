/*
 * Lists posts for the account id given as the type, and opens a detail screen for a tapped post.
 * Each row shows the author, time, optional text and image, an optional reposted post and counts,
 * and rows reuse recycled views through a tag holder. Pages are fetched by weilist_FromNet, which
 * builds a query on base_url and parses the response with MyWeiboDao. The first page uses "0" for
 * time, id and page flag. loadMore uses the previous result's last item with page flag "1" on a
 * background thread and reports through mHandler message codes.
 */
package com.ellavel.yzcz.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.utils.MyWeiboDao;
import com.ellavel.yzcz.utils.StringUtils;
import com.utils.FinalVariable;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class WeiboListFragment_qq extends ListFragment<WeiboItemInfo> {

    /**
     * Ends with "&wbid=" so that weilist_FromNet can append the account id first, followed by the
     * other query parameters.
     */
    public static final String base_url = "http://push.cms.example/wb/api_v2.php?action=weiboinfo&sname=qq&pid="
            + FinalVariable.pid + "&wbid=";
    Drawable defaultimage;
    View listhead;

    public static ListFragment<WeiboItemInfo> newInstance(String type, String parttype) {
        WeiboListFragment_qq tf = new WeiboListFragment_qq();
        tf.initType(type, parttype);
        return tf;
    }

    public void findView() {
        super.findView();
    };

    /**
     * The post goes as the "item" extra, which the detail screen reads back with
     * getSerializableExtra, together with sname "qq"; the target comes from the activity_wb_info
     * action string.
     */
    public boolean dealClick(WeiboItemInfo item, int position) {
        Intent intent = new Intent();
        intent.setAction(mContext.getResources().getString(R.string.activity_wb_info));
        intent.putExtra("item", item);
        intent.putExtra("sname", "qq");
        mContext.startActivity(intent);
        return true;
    }
    public View getListHeadview(WeiboItemInfo item) {
        return null;
    };

    public View getListItemview(View itemView, WeiboItemInfo info, int position) {
        Viewitem holder = null;
        // Inflates and caches the holder only for a new row; recycled rows reuse the holder stored
        // in their tag.
        if (itemView == null) {
            itemView = LayoutInflater.from(getActivity()).inflate(R.layout.wb_list_items_qq, null);
            holder = new Viewitem();
            holder.create_time = (TextView) itemView.findViewById(R.id.wb_create_time);
            holder.user_img = (ImageView) itemView.findViewById(R.id.wb_user_img);
            holder.user_name = (TextView) itemView.findViewById(R.id.wb_user_name);
            holder.text = (TextView) itemView.findViewById(R.id.wb_text);
            holder.text_img = (FrameLayout) itemView.findViewById(R.id.wb_myimageview);
            holder.retweeted = (LinearLayout) itemView.findViewById(R.id.wv_retweeted);
            holder.status = (TextView) itemView.findViewById(R.id.wb_status);
            holder.img = (FrameLayout) itemView.findViewById(R.id.retweeted_myimageview);
            holder.source = (TextView) itemView.findViewById(R.id.wb_source);
            holder.ccount = (TextView) itemView.findViewById(R.id.wb_pinglun_count);
            holder.rcount = (TextView) itemView.findViewById(R.id.wb_zhuanfa_count);
            holder.zf_username = (TextView) itemView.findViewById(R.id.wb_zf_username);
            itemView.setTag(holder);
        } else {
            holder = (Viewitem) itemView.getTag();
        }
        if (info != null) {
            String img = info.getThumbnail_pic();
            if (!"".equals(img) && img != null) {
                ImageView iv = (ImageView) holder.text_img.findViewById(R.id.wb_myimageview_img);
                ShareApplication.mImageWorker.loadImage(img, iv);
                iv.setTag(info.original_pic + "b");
                holder.text_img.setVisibility(View.VISIBLE);
            } else {
                holder.text_img.setVisibility(View.GONE);
            }
            ShareApplication.mImageWorker.loadImage(info.getProfile_image_url(), holder.user_img);
            holder.user_name.setText(info.getName());
            Date date1 = info.getCreated_at();
            String time = StringUtils.timeStatus(date1);
            holder.create_time.setText(time);
            // Text is rendered from HTML and hidden when null or empty, so an empty post leaves no
            // blank line.
            if (info.getText() != null && info.getText().length() > 0) {
                holder.text.setText(Html.fromHtml(info.getText()));
                holder.text.setVisibility(View.VISIBLE);
            } else {
                holder.text.setVisibility(View.GONE);
            }
            if (info.getRetweeted() != null) {
                holder.retweeted.setVisibility(View.VISIBLE);
                holder.zf_username.setText(info.getRetweeted().getName());
                holder.status.setText(Html.fromHtml(info.getRetweeted().getText()));
                String thumbnail = info.getRetweeted().getThumbnail_pic();
                if (!"".equals(thumbnail) && thumbnail != null) {
                    ImageView iv = (ImageView) holder.img.findViewById(R.id.wb_retweeted__myimageview_img);
                    // The repost image's tag uses bmiddle_pic plus "b", whereas the main image's
                    // tag uses original_pic.
                    iv.setTag(info.getRetweeted().getBmiddle_pic() + "b");
                    ShareApplication.mImageWorker.loadImage(thumbnail, iv);
                    holder.img.setVisibility(View.VISIBLE);
                } else {
                    holder.img.setVisibility(View.GONE);
                }
            } else {
                holder.retweeted.setVisibility(View.GONE);
            }
            // The first count shows comments plus reposts, for example cCount "4" and rCount "6"
            // give "10". Both must be integer strings or parseInt throws.
            int count = Integer.parseInt(info.getcCount()) + Integer.parseInt(info.getrCount());
            holder.ccount.setText(String.valueOf(count));
            holder.rcount.setText(info.getrCount());
            holder.source.setText("来自" + Html.fromHtml(info.getSource()));
        }
        return itemView;
    };

    class Viewitem {
        TextView create_time, user_name, text, source, ccount, rcount, status, zf_username;
        ImageView user_img;
        FrameLayout text_img,img;
        LinearLayout retweeted;
    }

    @Override
    public void loadMore() {
        // A page counter of 0 becomes 1 before the first extra page is fetched.
        if (mPage == 0) {
            mPage++;
        }
        new Thread() {
            String old;

            @SuppressWarnings("unchecked")
            public void run() {
                // Records the type at the start so that a result is applied only if mOldtype has
                // not changed during the fetch.
                old = mOldtype;
                List list = null;
                try {
                    if (mData != null) {
                        list = mData.list;
                    }
                    mData = null;
                    // The cursor is the last item of the previous result: its created string as
                    // the page time and its id as lastid, with page flag "1". That previous list
                    // must be non-empty. mData is cleared before the call, so a failure leaves it
                    // null.
                    mData = getDataFromNet(base_url, mOldtype, ((WeiboItemInfo) list.get(list.size() - 1)).getCreated_str(), ((WeiboItemInfo) list.get(list.size() - 1)).id, "1", mParttype);
                    // An empty result or a changed type sends no message and leaves mPage
                    // unchanged.
                    if (mData != null && mData.list != null && mData.list.size() > 0 && mOldtype.equals(old)) {
                        mHandler.sendEmptyMessage(1001);
                        mPage++;
                    }
                } catch (Exception e) {
                    onDataError(e);
                    e.printStackTrace();
                    // A JSON parse failure is reported as 1002, the end-of-list footer state, and
                    // any other exception as 1004, a network error.
                    if (e instanceof JSONException) {
                        mHandler.sendEmptyMessage(1002);
                    } else {
                        mHandler.sendEmptyMessage(1004);
                    }
                }

            }
        }.start();
    }

    @Override
    public Data getDataFromNet(String Url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
        // This overload ignores page, count and isfirst and always requests the first page with
        // "0" values.
        return getDataFromNet(Url, oldtype, "0", "0", "0", parttype);
    }

    public Data getDataFromNet(String url, String oldtype, String page, String lastid, String isfirst, String parttype) throws Exception {
        // The page flag travels inside the page argument, so it lands right after pagetime.
        // base_url is used instead of the url argument.
        Data d = weilist_FromNet(base_url, oldtype, page + "&pageflag=" + isfirst, lastid, mLength);
        return d;
    }
    public static Data weilist_FromNet(String url, String type, String page, String lastid, int length) throws Exception {
        // For example, type "123", page "0&pageflag=0", lastid "0" and length 20 give base_url +
        // "123&pagetime=0&pageflag=0&lastid=0&reqnum=20".
        String urls = url + type + "&pagetime=" + page + "&lastid=" + lastid + "&reqnum=" + length;
        Data d = new Data();
        d.list = MyWeiboDao.getJsonString_weibo_qq(urls);
        return d;
    }
}
