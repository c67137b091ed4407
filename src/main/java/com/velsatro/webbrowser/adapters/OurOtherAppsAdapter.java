/*
 * Shows a list of ApplicationViewModel entries in a RecyclerView, one item_app row per entry, and
 * passes Install or Open taps to one listener. onCreateViewHolder inflates a row and gives the
 * adapter's listener to a new ViewHolder, which wires both buttons once. onBindViewHolder then
 * calls bindTo, which stores the current model in mApp, so a recycled row's buttons report the app
 * it shows now. The list is kept by reference, not copied.
 */
package com.velsatro.webbrowser.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velsatro.webbrowser.R;
import com.velsatro.webbrowser.SizeViewModel;
import com.velsatro.webbrowser.models.ApplicationViewModel;

import java.util.List;

public class OurOtherAppsAdapter
	extends RecyclerView.Adapter<OurOtherAppsAdapter.ViewHolder>

{

	public interface OnAppClickListener
	{
		
		void OnClick(ApplicationViewModel model);
		
	}

	private final OnAppClickListener					mItemAppListener;
	private final List<ApplicationViewModel>	mApps;

	public static class ViewHolder
		extends RecyclerView.ViewHolder
	{
		
		ApplicationViewModel		mApp;
		SimpleDraweeView			icon;
		TextView					title;
		TextView					size;
		Button						install;
		Button						open;

		public ViewHolder(final View view, final OnAppClickListener listener)
		{
			super(view);

			icon = view.findViewById(R.id.icon_app);
			title = view.findViewById(R.id.title_app);
			size = view.findViewById(R.id.size_app);
			install = view.findViewById(R.id.install_app);
			open = view.findViewById(R.id.open_app);

			// The callback receives only the model, not the button, so a listener that must tell
			// Install from Open has to check model.isOpen(), the same flag that chose which button
			// is visible.
			install.setOnClickListener(v -> listener.OnClick(mApp));
			open.setOnClickListener(v -> listener.OnClick(mApp));
		}

		private void bindTo(ApplicationViewModel app)
		{
			mApp = app;

			// Exactly one button is visible per row; GONE rather than INVISIBLE means the hidden
			// button takes no space, and both branches set both buttons because a recycled row may
			// hold the opposite state.
			if (mApp.isOpen())
			{
				install.setVisibility(View.GONE);
				open.setVisibility(View.VISIBLE);
			}
			else
			{
				install.setVisibility(View.VISIBLE);
				open.setVisibility(View.GONE);
			}

			// The java.net.URI is passed through its string form to get the android Uri that
			// SimpleDraweeView loads.
			final Uri uri = Uri.parse(app.getApplication().getDetails()
					.getIconLink().toString());
			this.icon.setImageURI(uri);
			this.title.setText(app.getApplication().getDetails().getTitle());
			Long size = app.getApplication().getRelease().getSize();
			// With a null size the text is cleared, so a recycled row drops the previous app's size.
			if (size != null)
			{
				SizeViewModel sizeViewModel = new SizeViewModel(size);
				this.size.setText(sizeViewModel.toString(itemView.getContext()));
			}
			else
			{
				this.size.setText(null);
			}

		}
	}

	public OurOtherAppsAdapter(List<ApplicationViewModel> apps,
			OnAppClickListener listener)
	{
		mApps = apps;
		mItemAppListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_app, parent, false);
		return new ViewHolder(view, mItemAppListener);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position)
	{
		// position indexes straight into mApps, so getItemCount and this lookup both read the same
		// shared list.
		holder.bindTo(mApps.get(position));
	}

	@Override
	public int getItemCount()
	{
		return mApps.size();
	}

}
