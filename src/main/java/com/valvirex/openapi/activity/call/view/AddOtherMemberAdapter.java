/*
 * Fills a circle's member grid, where each entry is either a user or a device. Users get their
 * profile picture from ImageLoader, and devices get an avatar from NemoAvatarLoader. Entries in
 * call show a prompt and a dimmed picture, and a tick shows when an entry is selected for adding.
 * Tapping the picture of an entry that is not in call flips that selection on the model and tells
 * the listener.
 */
package com.valvirex.openapi.activity.call.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.utils.ResourceUtils;
import android.utils.imagecache.ImageLoader;
import android.utils.imagecache.NemoAvatarLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.openapi.util.CommonUtils;

import java.util.List;

import rest.model.NemoCircleCollModel;

/**
 * 
 * 邀请其他界面NemoCircle中成员Adapter
 * 
 */
public class AddOtherMemberAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held as given, not copied, so selection changes made by taps land in the models the caller
	 * built.
	 */
	private List<NemoCircleCollModel> list = null;
	private ImageLoader imageLoader;
	private NemoAvatarLoader nemoAvatarLoader;
	private ActionClickListener actionClickListener;

	public void setActionClickListener(ActionClickListener actionClickListener) {
		this.actionClickListener = actionClickListener;
	}
	
	public AddOtherMemberAdapter(Context mContext, List<NemoCircleCollModel> list) {
		this.mContext = mContext;
		this.list = list;
		// Both loaders are obtained once with getInstance when the adapter is created.
		imageLoader = ImageLoader.getInstance();
		nemoAvatarLoader = NemoAvatarLoader.getInstance();
	}

	public void updateListView(List<NemoCircleCollModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so that the click listeners set below act on this bind's model.
		final NemoCircleCollModel record = list.get(position);
		NemoCircleCollModel.Type type = record.getType();

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getResLayoutID("add_other_circle_grid_adapter"), parent,
					false);
			holder.ivImg = (ImageView) convertView.findViewById(ResourceUtils.getResIdID("picture"));
			holder.ivImgDevice = (ImageView) convertView.findViewById(ResourceUtils.getResIdID("picture_device"));
			holder.tvTitle = (TextView) convertView.findViewById(ResourceUtils.getResIdID("name"));
			holder.ivAddotherUser = (ImageView) convertView.findViewById(ResourceUtils.getResIdID("action_addother_user"));
			holder.ivAddotherNemo = (ImageView) convertView.findViewById(ResourceUtils.getResIdID("action_addother_device"));
			holder.tvIncalling = (TextView) convertView.findViewById(ResourceUtils.getResIdID("prompt_in_calling"));

			convertView.setTag(holder);
		} else {
			holder = ((ViewHolder) convertView.getTag());
		}
		
		// Rows are reused between users and devices, so each branch shows its own image view and
		// hides the other one, with the other one's selection tick.
		if (type == NemoCircleCollModel.Type.USER) {
			holder.ivImg.setVisibility(View.VISIBLE);
			holder.ivImgDevice.setVisibility(View.GONE);
			holder.ivAddotherNemo.setVisibility(View.GONE);
			imageLoader.loadImage(CommonUtils.getImageHttpUri(record.getUserProfile()
					.getProfilePicture()), holder.ivImg, 0);
			holder.tvTitle.setText(record.getUserProfile().getDisplayName());
			// Entries in call are dimmed to alpha 150 out of 255, about 59%. User pictures are
			// also set to half saturation. Other entries are shown plain.
			if(record.isIncalling()){
				holder.tvIncalling.setVisibility(View.VISIBLE);
				holder.ivImg.setAlpha(150);
				ColorMatrix matrix = new ColorMatrix();  
				matrix.setSaturation(0.5f);
				ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
				holder.ivImg.setColorFilter(f);
			} else {
				holder.tvIncalling.setVisibility(View.GONE);
				holder.ivImg.setAlpha(255);
				holder.ivImg.clearColorFilter();
			}
			if(record.isActionAddOtherMode()){
				holder.ivAddotherUser.setVisibility(View.VISIBLE);
			} else {
				holder.ivAddotherUser.setVisibility(View.GONE);
			}
		} else if(type == NemoCircleCollModel.Type.NEMO){
			holder.ivImg.setVisibility(View.GONE);
			holder.ivImgDevice.setVisibility(View.VISIBLE);
			holder.ivAddotherUser.setVisibility(View.GONE);
			// The same drawable resource is passed for both of the last two arguments.
			nemoAvatarLoader.loadNemoMemberAvatar(mContext, record.getUserDevice().getAvatar(), holder.ivImgDevice, ResourceUtils.getResDrawableID("ic_nemo_circle_nemo"), ResourceUtils.getResDrawableID("ic_nemo_circle_nemo"));
			holder.tvTitle.setText(record.getUserDevice().getDisplayName());
			if(record.isIncalling()){
				holder.tvIncalling.setVisibility(View.VISIBLE);
				holder.ivImgDevice.setAlpha(150);
			} else {
				holder.tvIncalling.setVisibility(View.GONE);
				holder.ivImgDevice.setAlpha(255);
			}
			if(record.isActionAddOtherMode()){
				holder.ivAddotherNemo.setVisibility(View.VISIBLE);
			} else {
				holder.ivAddotherNemo.setVisibility(View.GONE);
			}
		}
		
		// A listener is set on every bind and replaces the one from the view's previous record, so
		// a recycled view acts on the model it now shows.
		if(type == NemoCircleCollModel.Type.USER){
			holder.ivImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Entries in call ignore taps, and this includes any entry the list adapter
					// marked in call for myUserId.
					if(!record.isIncalling()){
						record.setActionAddOtherMode(!record.isActionAddOtherMode());
						if(null != actionClickListener){
							actionClickListener.onItemClick(record);
						}
					}
				}
			});
		} else if(type == NemoCircleCollModel.Type.NEMO){
			holder.ivImgDevice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!record.isIncalling()){
						record.setActionAddOtherMode(!record.isActionAddOtherMode());
						if(null != actionClickListener){
							actionClickListener.onItemClick(record);
						}
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Child views of one grid cell, found once when the cell is inflated.
	 */
	private final static class ViewHolder {
		ImageView ivImg;
		ImageView ivImgDevice;
		TextView tvTitle;
		TextView tvIncalling;
		ImageView ivAddotherUser;
		ImageView ivAddotherNemo;
	}

	/**
	 * Called with the tapped model after its selection flag has been flipped.
	 */
	public interface ActionClickListener {
		void onItemClick(NemoCircleCollModel item);
	}
}
