/*
 * Shows one post and its comments in the ListFragment paging list. The head is refilled on each
 * getListHeadview call from the Serializable "item" extra of the hosting Activity, and each
 * comment row is an Items whose title, other and des fill the commenter's name, the time and the
 * text. Comment pages come only from MyWeiboDao, since getDataFromDB returns null. Each later page
 * is keyed on the u_date and nid of the adapter's last row. The head view is inflated once and
 * kept in itemView, with its Viewitem holder as the tag, and resumeAction reloads from the first
 * page.
 */
package com.ellavel.yzcz.fragment;

import android.app.Activity;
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
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.utils.MyWeiboDao;
import com.ellavel.yzcz.utils.StringUtils;

import java.util.Date;

/**
 * 新浪微博正文：列表头是列表界面传来的微博（"item"），下面是它的评论，
 * 加载更多从最后一条评论接着取。评论和转发按钮在头里（things 由 WeiBoInfoActivity 处理）。
 */
public class WeiboInfoFragment extends ListFragment<Items> {
	/**
	 * Head view, inflated on the first getListHeadview call; every later call refills this same
	 * view through the holder stored in its tag.
	 */
	View itemView;

	/**
	 * type 是微博 id
	 */
	public static WeiboInfoFragment newInstance(String type, String parttype) {
		WeiboInfoFragment tf = new WeiboInfoFragment();
		tf.initType(type, parttype);
		return tf;
	}

	@Override
	public void findView() {
		super.findView();
		isShowAD = false;
	}

	@Override
	public void addListener() {
		super.addListener();
		// 评论行和列表头都不响应点击
		mListview.setOnItemClickListener(null);
	}

	@Override
	public View getListItemview(View view, Items item, int position) {// 评论
		// Reuses the recycled row when the list passes one; otherwise inflates
		// listitem_wb_comments with no parent.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_wb_comments, null);
		}
		((TextView) view.findViewById(R.id.wb_commenter_name)).setText(item.title);
		// other 是毫秒数
		((TextView) view.findViewById(R.id.wb_comment_time)).setText(StringUtils.timeStatus(new Date(Long
				.parseLong(item.other))));
		((TextView) view.findViewById(R.id.wb_comment)).setText(item.des);
		return view;
	}

	/**
	 * Holder for the head's child views, stored as the head's tag so that refills skip the
	 * findViewById lookups.
	 */
	static class Viewitem {
		TextView create_time, user_name, text, source, ccount, rcount, status, zf_username;
		ImageView user_img;
		FrameLayout text_img, re_img;
		LinearLayout retweeted;
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		Viewitem holder = null;
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.wb_info_head, null);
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
			itemView.setTag(holder);
		} else {
			holder = (Viewitem) itemView.getTag();
		}
		// The post is read from the hosting Activity's intent on every call, so mContext must be
		// that Activity; when the extra is missing, the head is returned as it was last filled, or
		// unfilled.
		WeiboItemInfo info = (WeiboItemInfo) ((Activity) mContext).getIntent().getSerializableExtra("item");
		if (info != null) {
			String img = info.getThumbnail_pic();
			// The image block is shown only for a non-null, non-empty thumbnail URL; otherwise the
			// whole FrameLayout is hidden.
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
			holder.create_time.setText(StringUtils.timeStatus(info.getCreated_at()));
			holder.text.setText(Html.fromHtml(info.getText()));
			// The repost block appears only when the post wraps another one, and its image follows
			// the same non-empty rule as the main thumbnail.
			if (info.getRetweeted() != null) {
				holder.retweeted.setVisibility(View.VISIBLE);
				holder.zf_username.setText(info.getRetweeted().getName());
				holder.status.setText(Html.fromHtml(info.getRetweeted().getText()));
				String thumbnail = info.getRetweeted().getThumbnail_pic();
				if (!"".equals(thumbnail) && thumbnail != null) {
					ImageView iv = (ImageView) holder.re_img.findViewById(R.id.wb_retweeted__myimageview_img);
					iv.setTag(info.getRetweeted().original_pic + "b");
					ShareApplication.mImageWorker.loadImage(thumbnail, iv);
					holder.re_img.setVisibility(View.VISIBLE);
				} else {
					holder.re_img.setVisibility(View.GONE);
				}
			} else {
				holder.retweeted.setVisibility(View.GONE);
			}
			holder.rcount.setText(info.getrCount());
			holder.ccount.setText(info.getcCount());
			// Concatenating with "来自" turns the Spanned from Html.fromHtml into plain text, so
			// only the source's text, without its markup, reaches the view.
			holder.source.setText("来自" + Html.fromHtml(info.getSource()));
		}
		return itemView;
	}

	/**
	 * 评论不缓存
	 */
	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		return null;
	}

	/**
	 * 第一页从头取；后面的页从适配器里最后一条评论（u_date, nid）接着取。headtype 1：列表头是这条微博
	 */
	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,
			String parttype) throws Exception {
		Data data = new Data();
		data.headtype = 1;
		// The first page passes "0" for all three trailing values; later pages pass the last row's
		// u_date and nid, with "1" as the final value.
		if (isfirst) {
			data.list = MyWeiboDao.weibo_get_commentlist_m("sina", oldtype, "0", "0", "0");
		} else {
			// Reads the last row, so this branch needs at least one comment already in the
			// adapter.
			Items item = (Items) mlistAdapter.datas.get(mlistAdapter.datas.size() - 1);
			data.list = MyWeiboDao.weibo_get_commentlist_m("sina", oldtype, item.u_date, item.nid, "1");
		}
		return data;
	}

	/**
	 * 回到这个界面（例如发表评论后）时重新加载
	 */
	@Override
	public void resumeAction() {
		// Before the list has been set up the adapter is null, and the reload is skipped.
		if (mlistAdapter != null) {
			initData();
		}
	}
}
