/*
 * Lists circles, one row each, with the circle's display name above a grid of members that getView
 * rebuilds on every bind. Members are added in a fixed order: the circle's own device, the
 * manager, the other users, then the other devices. A member is marked in call when its id matches
 * a remote in layoutInfos, and it copies its selection flag from the matching entry in addModels.
 * A new AddOtherMemberAdapter backs each grid and reports taps to onItemClick here, which hands
 * them to the listener given to setActionClickListener.
 */
package com.valvirex.openapi.activity.call.view;

import android.content.Context;
import android.log.LogWriter;
import android.utils.ResourceUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import api.media.SDKLayoutInfo;
import api.types.RemoteUri;

import comp.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import rest.data.DeviceNemoCircle;
import rest.data.NemoCircle;
import rest.data.UserNemoCircle;
import rest.model.NemoCircleCollModel;

/**
 * 
 * 邀请其他界面列表Adapter
 * 
 */
public class AddOtherListViewAdapter extends BaseAdapter implements AddOtherMemberAdapter.ActionClickListener {
	private Context mContext;
	/**
	 * Must be non-null, because getCount and getView read it directly.
	 */
	private List<NemoCircle> list = null;
	/**
	 * While this is null, no member is marked in call from the layout.
	 */
	private List<SDKLayoutInfo> layoutInfos = null;
	
	private AddOtherMemberAdapter adapter;
	/**
	 * This is not the per-row lists, which live in each ViewHolder; this field is only tested in
	 * onItemClick.
	 */
	private List<NemoCircleCollModel> modelColls = new ArrayList<NemoCircleCollModel>();
	/**
	 * Earlier selections. A member copies the flag of the entry with the same type and id.
	 */
	private List<NemoCircleCollModel> addModels = null;
	
	/**
	 * Members whose profile id equals this one are marked in call, which makes the member grid
	 * ignore taps on them.
	 */
	private Long myUserId;
	
	private ActionClickListener actionClickListener;
	
	public interface ActionClickListener{
		void onItemClick(NemoCircleCollModel item);
	}
	
	public List<NemoCircleCollModel> getAddModels() {
		return addModels;
	}

	public void setAddModels(List<NemoCircleCollModel> addModels) {
		this.addModels = addModels;
		notifyDataSetChanged();
	}

	public void setActionClickListener(ActionClickListener actionClickListener) {
		this.actionClickListener = actionClickListener;
	}

	public AddOtherListViewAdapter(Context mContext, List<NemoCircle> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	public void updateListView(List<NemoCircle> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public Long getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(Long myUserId) {
		this.myUserId = myUserId;
	}

	public void updateLayoutInfos(List<SDKLayoutInfo> layoutInfos){
		this.layoutInfos = layoutInfos;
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
		final NemoCircle record = list.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getResLayoutID("add_other_listview_adapter"), parent,
					false);
			holder.circleNameTextView = (TextView) convertView
					.findViewById(ResourceUtils.getResIdID("nemocircle_name"));
			holder.gridview = (ExpandGridView) convertView
					.findViewById(ResourceUtils.getResIdID("gridview"));
			// Each row owns one list that is cleared and refilled on every bind, so a recycled row
			// never shows the previous circle's members.
			holder.modelColls = new ArrayList<NemoCircleCollModel>();
			convertView.setTag(holder);
		} else {
			holder = ((ViewHolder) convertView.getTag());
		}

		List<NemoCircleCollModel> modelColls = holder.modelColls;
		modelColls.clear();
		
		boolean isIn = false;
		final NemoCircleCollModel nemoCircleCollModel = new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, record.getNemo(), false);
		if(null != layoutInfos){
			for(SDKLayoutInfo info : layoutInfos){
				// Compares the member id, written as a decimal string and ignoring case, with the
				// value RemoteUri.getUriValue takes from the remote id. For example, id 1234
				// matches when that value is "1234".
				if(String.valueOf(record.getNemo().getId()).equalsIgnoreCase(RemoteUri.getUriValue(info.getRemoteID())) ){
					isIn = true;
					break;
				}
			}
		}
		if(isIn){
			nemoCircleCollModel.setIncalling(true);
		}
		if(null != addModels){
			for(NemoCircleCollModel addModel : addModels){
				if(addModel.getType() == NemoCircleCollModel.Type.NEMO  && record.getNemo().getId() == addModel.getUserDevice().getId()){
					nemoCircleCollModel.setActionAddOtherMode(addModel.isActionAddOtherMode());
					break;
				}
			}
		}
		modelColls.add(nemoCircleCollModel);

		isIn = false;
		// The manager goes second, and the user loop below skips the manager's id so the manager
		// is not listed twice.
		final NemoCircleCollModel managerCircleCollModel = new NemoCircleCollModel(NemoCircleCollModel.Type.USER, record.getManager(), true, false);
		if(null != layoutInfos){
			for(SDKLayoutInfo info : layoutInfos){
				if(String.valueOf(record.getManager().getId()).equalsIgnoreCase(RemoteUri.getUriValue(info.getRemoteID())) ){
					isIn = true;
					break;
				}
			}
		}
		if(isIn){
			managerCircleCollModel.setIncalling(true);
		}
		if(null != addModels){
			for(NemoCircleCollModel addModel : addModels){
				if(addModel.getType() == NemoCircleCollModel.Type.USER  && record.getManager().getId() == addModel.getUserProfile().getId()){
					managerCircleCollModel.setActionAddOtherMode(addModel.isActionAddOtherMode());
				}
			}
		}
		modelColls.add(managerCircleCollModel);

		for (UserNemoCircle up : record.getUsers()) {
			// Memberships with no user are logged and left out.
			if (up.getUser() == null) {
				LogWriter.error("up.getUser() is null !, up:" + up);
				continue;
			}
			// manager already added
			if (up.getUser().getId() == record.getManager().getId()) {
				continue;
			}

			NemoCircleCollModel userNemoCircleCollModel = new NemoCircleCollModel(NemoCircleCollModel.Type.USER, up.getUser(), false);
			isIn = false;
			if(null != layoutInfos){
				for(SDKLayoutInfo info : layoutInfos){
					if(String.valueOf(up.getUser().getId()).equalsIgnoreCase(RemoteUri.getUriValue(info.getRemoteID())) ){
						isIn = true;
						break;
					}
				}
			}
			if(isIn){
				userNemoCircleCollModel.setIncalling(true);
			}
			if(null != addModels){
				for(NemoCircleCollModel addModel : addModels){
					if(addModel.getType() == NemoCircleCollModel.Type.USER  && up.getUser().getId() == addModel.getUserProfile().getId()){
						userNemoCircleCollModel.setActionAddOtherMode(addModel.isActionAddOtherMode());
						break;
					}
				}
			}
			modelColls.add(userNemoCircleCollModel);
		}
		
		// Runs before the other devices are added, so only the models added so far are checked
		// against myUserId.
		for (NemoCircleCollModel model : modelColls) {
			if (null != model.getUserProfile()
					&& model.getUserProfile().getId() == myUserId) {
				model.setIncalling(true);
			}
		}

		for (DeviceNemoCircle dp : record.getNemos()){
			if (dp.getDevice() == null) {
				LogWriter.error("dp is null !, dp:" + dp.toString());
				continue;
			}
			// the circle's own nemo already added
			if (dp.getDevice().getId() == record.getNemo().getId()) {
				continue;
			}

			NemoCircleCollModel nemoCircleCollModelDevice = new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, dp.getDevice(), false);
			//modify nemoNumber & displayName
			nemoCircleCollModelDevice.getUserDevice().setNemoNumber(dp.getNemoNumber());
			nemoCircleCollModelDevice.getUserDevice().setDisplayName(dp.getDevice().getDisplayName());
			isIn = false;
			if(null != layoutInfos){
				for(SDKLayoutInfo info : layoutInfos){
					if(String.valueOf(dp.getDevice().getId()).equalsIgnoreCase(RemoteUri.getUriValue(info.getRemoteID())) ){
						isIn = true;
						break;
					}
				}
			}
			if(isIn){
				nemoCircleCollModelDevice.setIncalling(true);
			}
			if(null != addModels){
				for(NemoCircleCollModel addModel : addModels){
					if(addModel.getType() == NemoCircleCollModel.Type.NEMO  && dp.getDevice().getId() == addModel.getUserDevice().getId()){
						nemoCircleCollModelDevice.setActionAddOtherMode(addModel.isActionAddOtherMode());
						break;
					}
				}
			}
			modelColls.add(nemoCircleCollModelDevice);
		}

		// Builds a fresh member adapter for each bind over this row's list, with this adapter as
		// its click listener; the field keeps only the last one built.
		adapter = new AddOtherMemberAdapter(mContext, modelColls);
		adapter.setActionClickListener(this);

		holder.circleNameTextView.setText(record.getNemo().getDisplayName());
		holder.gridview.setAdapter(adapter);

		return convertView;
	}

	/**
	 * Views of one row, plus the member list that is reused across its binds.
	 */
	private final static class ViewHolder {
		TextView circleNameTextView;
		ExpandGridView gridview;
		List<NemoCircleCollModel> modelColls;
	}

	/**
	 * The member adapter has already flipped the model's selection before calling here; the item
	 * is passed on unchanged.
	 */
	@Override
	public void onItemClick(NemoCircleCollModel item) {
		if(null != modelColls){
			actionClickListener.onItemClick(item);
		}
	}
}
