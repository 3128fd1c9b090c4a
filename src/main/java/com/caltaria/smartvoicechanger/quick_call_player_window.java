/*
 * Shows a movable floating window with two lists of sounds: saved .wav favorites and named
 * effects. Clicking a row in either list writes a full file path into directorypath and sends
 * message 0 to handler1. handler1 plays that file on a new MediaPlayer with the audio in call mode
 * and the speakerphone on, then puts the audio back when playback ends or fails. The effects list
 * turns a row position into a file name through the paired arrays in information, which
 * createAndAttachView loads before building the lists.
 */
package com.caltaria.smartvoicechanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

@SuppressLint({ "CutPasteId", "HandlerLeak" })
public class quick_call_player_window extends StandOutWindow {
	// Shared between the click listeners and handler1: a listener sets it just before sending the
	// message, and handler1 clears it to "" once playback starts.
	String directorypath;
	ListView lst_recordings,lst_bg_effects;
	ArrayList<String> al,al_eff;
	Intent in5,in4;
	ArrayAdapter<String> aa;
	CustomListAdapter aa_eff;
	private MediaPlayer m_MediaPlayer =null;

	public final static String FOLDER_RAW=Environment.getExternalStorageDirectory().getPath()+"/VoiceChangerSoundFiles/raw/";


	CustomListAdapter adapter;
	int pos,pos1;
	int pos_eff;

	@Override
	public String getAppName() {
		return "RealCaller Smart Window";
	}

	@Override
	public int getAppIcon() {
		return android.R.drawable.ic_menu_close_clear_cancel;
	}

	// The arrays are loaded before fill_lst_bg_effects because that method copies arr_rname, and
	// Arrays.asList throws on a null array.
	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.quick_call_player_window, frame, true);
		ImageButton btnclose=(ImageButton) frame.findViewById(R.id.btn_close);
		btnclose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// closeAll closes every open window of this class, not just the one with this id.
				StandOutWindow.closeAll(getApplicationContext(), quick_call_player_window.class);
			}
		});
		information.arr_name=getResources().getStringArray(R.array.arr_name);
		information.arr_rname=getResources().getStringArray(R.array.arr_rname);
		m_MediaPlayer = new MediaPlayer();
		fill_lst_bg_effects(id,frame);
		fill_lst_recordings(id,frame);
	}

	// Does nothing while m_MediaPlayer is already playing, so a call during playback neither
	// switches the source nor throws.
	private void startPlayer(String musiclocation) throws IllegalArgumentException, IllegalStateException, IOException {

		if(!m_MediaPlayer.isPlaying()) {
			m_MediaPlayer.setDataSource(musiclocation);
			m_MediaPlayer.prepare();
			m_MediaPlayer.start();
			directorypath="";
		}
	}
	// directorypath is cleared even when nothing was playing.
	private void stopPlayer() {
		if(m_MediaPlayer.isPlaying()) {
			m_MediaPlayer.stop();
		}
		directorypath="";
	}


	// The adapter holds only bare file names; the full path is rebuilt from the favorites folder
	// when a row is clicked.
	private void fill_lst_recordings(int id,FrameLayout frame) {

		lst_recordings=(ListView) frame.findViewById(R.id.lst_recordings);
		al 	=new ArrayList<String>();
		aa	=new ArrayAdapter<String>(this, R.layout.on_call_list_item,al);
		lst_recordings.setAdapter(aa);
		File root	=new File(Environment.getExternalStorageDirectory()+"/VoiceChangerSoundFiles/favorites");
		File[] file		=root.listFiles();
		lst_recordings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				pos	=lst_recordings.getPositionForView(view);
				String fileitem =lst_recordings.getItemAtPosition(pos).toString();
				File sdDirectory			=new File(Environment.getExternalStorageDirectory()+"/VoiceChangerSoundFiles/favorites");
				directorypath				=sdDirectory.getAbsolutePath()+"/";
				directorypath				+=fileitem;
				handler1.sendEmptyMessage(0);
			}
		});
		// listFiles() returns null while the favorites folder does not exist yet
		if(file != null)
		for(int i=0;i<=(file.length-1);i++)
		{	
			// The match is case-sensitive on the whole path, so for example "take1.WAV" is left
			// out.
			if(file[i].toString().endsWith(".wav"))
			{
				al.add(file[i].getName());
				aa.notifyDataSetChanged();
			}
		}
	}

	// Fills the effects list with the display names in arr_rname; the names are only shown, and a
	// click maps the row position back to arr_name.
	private void fill_lst_bg_effects(int id,FrameLayout frame) {

		lst_bg_effects=(ListView) frame.findViewById(R.id.lst_bg_effects);
		// Rows show the display names from arr_rname.
		al_eff = new ArrayList<String>(Arrays.asList(information.arr_rname));
		aa_eff=new CustomListAdapter(al_eff);
		lst_bg_effects.setAdapter(aa_eff);
		aa_eff.notifyDataSetChanged();
		lst_bg_effects.setItemsCanFocus(false);
	}

	// Reads rows from the outer field al_eff, not from the list passed to its constructor, so
	// al_eff must be set before the adapter is used.
	class CustomListAdapter extends BaseAdapter{

		private LayoutInflater layoutInflater;

		public CustomListAdapter(ArrayList<String> arrdata) {
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			return al_eff.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list hands one back; the position is stored as the
		 * TextView's tag so the click listener reads the row it was bound to. For example, a click
		 * on row 2 plays arr_name[2] from the oncalleffects folder.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View listItem = convertView;
			if(listItem==null){
				listItem = layoutInflater.inflate(R.layout.on_call_list_item, null);
			}
			TextView text1=(TextView) listItem.findViewById(R.id.text1);
			text1.setText(al_eff.get(position));
			text1.setTag(position);
			text1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					pos_eff 				=Integer.valueOf(v.getTag().toString());
					String fileitem			=information.arr_name[pos_eff];
					File sdDirectory			=new File(Environment.getExternalStorageDirectory()+"/VoiceChangerSoundFiles/oncalleffects");
					directorypath				=sdDirectory.getAbsolutePath()+"/";
					directorypath				+=fileitem;
					handler1.sendEmptyMessage(0);
				}
			});
			return listItem;
		}
	}
	// Plays the file at directorypath through the speakerphone in call mode
	public Handler handler1= new Handler()
	{
		public void handleMessage(Message msg)
		{
			// A new player is made for each message and is separate from m_MediaPlayer, so a sound
			// still playing from an earlier click is not stopped.
			final MediaPlayer mp = new MediaPlayer();
			if(msg.what==0)
			{
			}
			try
			{

				final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Call mode and speakerphone are restored by the completion listener, or by the
				// catch below when setDataSource or prepare throws.
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);

				// The completion listener is set before start so that the call mode and the
				// speakerphone are reset and the player is released once the file ends.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp)
					{
						AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.setSpeakerphoneOn(false);
						mp.release();
					}
				});
				mp.setDataSource(directorypath);
				mp.setVolume(1.0f, 1.0f);
				mp.prepare();
				mp.start(); 
				directorypath="";
			} catch (Exception e)
			{
				// Catches any failure, for example an empty or missing path passed to
				// setDataSource, then resets the audio, frees the player and shows a toast.
				e.printStackTrace();
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(false);
				mp.release();
				Toast.makeText(getApplicationContext(), getString(R.string.cannot_play_the_sound), Toast.LENGTH_LONG).show();
			}
		}
	};
	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		// The window spans the full display width with a fixed height of 650 pixels and a y
		// position of 1.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		return new StandOutWindow.StandOutLayoutParams(id, width, 650,Integer.MAX_VALUE, 1);
	}

	@Override
	public int getFlags(int id) {
		// Adds dragging by the window body and keeps the window from taking focus.
		return super.getFlags(id) | StandOutFlags.FLAG_BODY_MOVE_ENABLE| StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Close ReelCall";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Tapping the persistent notification sends the close intent for this window id.
		return StandOutWindow.getCloseIntent(this, quick_call_player_window.class, id);
	}

	@Override
	public boolean onClose(int id, Window window) {
		// Returning false lets the close go ahead; the next window makes its own player.
		m_MediaPlayer.release();
		return false;
	}


	// Request codes 1 and 2 only fetch the window; any other code is logged under the
	// "MultiWindow" tag.
	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
		switch (requestCode) {
		case 1: {
			final Window window = getWindow(id);

			break;
		}
		case 2: {
			final Window window = getWindow(id);

			break;
		}
		default:
			Log.d("MultiWindow", "Unexpected data received.");
		}
	}
}
