package com.caltaria.smartvoicechanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Favlist extends Activity{


ListView favoritelistID;
/**
 * The dialog callbacks and handler1 share these fields: pos, fileitem and directorypath serve
 * listen, while pos1, fileitem1 and directorypath1 serve both send and delete.
 */
int pos;
int pos1;
/**
 * Index of the choice shown as checked when the dialog opens; it is read from the intent extra
 * again on every tap.
 */
int itemSelected;
ArrayList<String> al;
ArrayAdapter<String> aa;
String fileitem;
String fileitem1;
/**
 * handler1 reads this when its message arrives, so it must hold the full path before
 * handler1.sendEmptyMessage is called.
 */
String directorypath;
String directorypath1;
Intent in4;
Intent in5;
Bundle bndl2;
/**
 * Refers to the last dialog built; each row tap builds and shows a new one.
 */
AlertDialog PageDialog;

	
	

@Override
public void onCreate(Bundle savedInstanceState) {
	 
	 super.onCreate(savedInstanceState); 
	 setContentView(R.layout.favlist);
	 
		// Ad Start
	 
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);

		// The field is declared further down and destroyed in onDestroy; the ad unit comes from
		// information.admob_banner_id.
		adView = new AdView(this);
		adView.setAdUnitId(information.admob_banner_id);
		adView.setAdSize(AdSize.SMART_BANNER);

		    adView.setAdListener(new ToastAdListener(this));
		   
		  LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	                  LinearLayout.LayoutParams.WRAP_CONTENT);

			layout.addView(adView, adParams);

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
		
		// Ads End
	 	   
	    
	   
	    m_MediaPlayer = new MediaPlayer();
	    favoritelistID=(ListView)findViewById(R.id.favoritelistID);
	    al=new ArrayList<String>();
	    // The adapter is backed by al itself, so names added to al appear once
	    // notifyDataSetChanged is called.
	    aa=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,al);
	    favoritelistID.setAdapter(aa);
	    
		File favoritesfolder = new File(Environment.getExternalStorageDirectory() + "/VoiceChangerSoundFiles/favorites");
	
		File listfiles[] = favoritesfolder.listFiles();
		
		// listFiles() returns null when the favorites folder does not exist yet
		if(listfiles != null)
		{
			for(int i=0;i<listfiles.length;i++)
			{
				// The suffix test is on the whole path and is case-sensitive, so clip.WAV is
				// skipped. Only the bare name is kept, which is why each dialog choice rebuilds
				// the path. File.listFiles promises no order, so the rows follow whatever order it
				// returns.
				if(listfiles[i].toString().endsWith(".wav"))
				{
					al.add(listfiles[i].getName());
					aa.notifyDataSetChanged();
				}
			    
			}
		}
	    
		favoritelistID.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
		
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				
				
				
				
				// The placeholder strings only size the array at three. They are replaced by
				// resources below, and indices 0, 1 and 2 become listen, send and delete in
				// onClick.
				final CharSequence[] items = {"XXX","XXXXX","XXXXXX"};

		        items[0]=getResources().getString(R.string.listen);            
		        items[1]=getResources().getString(R.string.send);
				items[2]=getResources().getString(R.string.delete);
		        
		        AlertDialog.Builder builder = new AlertDialog.Builder(Favlist.this);
		        builder.setTitle("Image Source");
		        // The restart after a delete uses an intent with no extras, so in that case the
		        // default 0 checks listen.
		        itemSelected = getIntent().getIntExtra("itemSelected", 0);
		        // A single-choice list calls onClick as soon as a choice is tapped and does not
		        // close the dialog by itself. Only the delete branch dismisses it, so listen and
		        // send leave it open for another choice.
		        builder.setSingleChoiceItems(items, itemSelected, new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int item) {
		                    
		                	if(item==0)
		                	{
		                		// view is the tapped row, and its position is looked up when a
		                		// choice is made rather than when the dialog opened.
		                		pos = favoritelistID.getPositionForView(view);
			 				     fileitem = favoritelistID.getItemAtPosition(pos).toString();
		                		
		                		File favoritesfolder = new File(Environment.getExternalStorageDirectory() + "/VoiceChangerSoundFiles/favorites");
			 				     
			 				     // For row a.wav this gives the folder's absolute path plus
			 				     // /a.wav, which is the path handler1 will play.
			 				     directorypath = favoritesfolder.getAbsolutePath() + "/";
							     
			 				     directorypath = directorypath+fileitem;					    
							      
				 				   // Playback runs in handler1 on the main thread; the message
				 				   // number is not read there.
				 				   handler1.sendEmptyMessage(0);
			                	
		                	}
		                	
		                	if(item==1)
		                	{
		                		pos1 = favoritelistID.getPositionForView(view);
			 				     fileitem1 = favoritelistID.getItemAtPosition(pos1).toString();
			 				     
			 				    File favoritesfolder = new File(Environment.getExternalStorageDirectory() + "/VoiceChangerSoundFiles/favorites");
			 				 
				 				     
				 				     
				 				     directorypath1 = favoritesfolder.getAbsolutePath() + "/";
								     
									   
								     
									     directorypath1 = directorypath1+fileitem1;
									    			    
					               
										    File file = new File(directorypath1);
											Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
											shareIntent.setType("audio/wav");
											shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
											shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + 
												      file.getPath()));
											
											shareIntent.putExtra(Intent.EXTRA_TEXT, information.PkgUrl);
										     
											
											// The chooser's title is the fixed text Share via.
											startActivity(Intent.createChooser(shareIntent,"Share via"));
			 				     
		                	}
		                	
		                	
		                	
		                	
		                	
		                	if(item==2)
		                	{
		                		pos1 = favoritelistID.getPositionForView(view);
			 				     fileitem1 = favoritelistID.getItemAtPosition(pos1).toString();
			 				     
			 				    File favoritesfolder = new File(Environment.getExternalStorageDirectory() + "/VoiceChangerSoundFiles/favorites");
			 				 
				 				     
				 				     
				 				     directorypath1 = favoritesfolder.getAbsolutePath() + "/";
								     
									   
								     
									     directorypath1 = directorypath1+fileitem1;
									     
									     
									     
									     File file=new File(directorypath1);
									     // The toast shows only if the file still existed and was
									     // deleted, but the restart below runs either way.
									     if(file.exists())
								  		{
								  			if(file.delete())
								  				showDeletedToast();
								  		}
									     
									     // Dismissing before finish keeps the dialog from
									     // outliving its activity. The new instance's onCreate
									     // rereads the folder, so the deleted row is gone.
									     Intent restartIntent=new Intent(Favlist.this,Favlist.class);
								   	     dialog.dismiss();
								   	     finish();
								   	     startActivity(restartIntent);
			 				     
		                	}
		                    
		                    
		                    
		                }
		            });

		        // Dialog buttons close the dialog on their own, so the empty listener just lets
		        // Close dismiss it.
		        builder.setNegativeButton(getResources().getString(R.string.Close), new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {

		                }
		            });

		         PageDialog = builder.create();
		        PageDialog.show();
				
			}
		});
		     
	 
}

 /**
  * Set to null at construction and replaced in onCreate before any message can reach handler1;
  * onDestroy releases it.
  */
 private MediaPlayer m_MediaPlayer = null;
	
	/**
	 * Acts only when the player is not playing: it sets the source, prepares synchronously,
	 * starts, then clears directorypath.
	 */
	private void startPlayer(String path) throws IllegalArgumentException, IllegalStateException, IOException {
        if (!m_MediaPlayer.isPlaying()) {
            m_MediaPlayer.setDataSource(path);
            m_MediaPlayer.prepare();
            m_MediaPlayer.start();
            directorypath="";
            
        }
    }
    
    /**
     * Stop the player immediately.
     */
    private void stopPlayer() {
        if (m_MediaPlayer.isPlaying()) {
            m_MediaPlayer.stop();
        }	 
        directorypath="";
    }
    
	/**
	 * Built during construction on the main thread with the no-argument constructor, so
	 * handleMessage runs on the main looper.
	 */
	public Handler handler1 = new Handler(){
    	
    	// Each message resets the activity's one player to directorypath, so a new listen stops
    	// the last one. On failure a toast says so, and directorypath is kept because it is reset
    	// only after a successful start.
    	public void handleMessage(Message msg){
    		
    		
			  // reset returns the player to the idle state that setDataSource needs. Without it, a
			  // second listen would throw IllegalStateException and show the failure toast.
			  m_MediaPlayer.reset();
	   		
			    				  try {
					                   	  m_MediaPlayer.setDataSource(directorypath);
					                   	  m_MediaPlayer.prepare();
					   					  m_MediaPlayer.start();
					   					  directorypath="";
									  } catch (Exception e) {
		                                e.printStackTrace();
		                                Toast.makeText(Favlist.this, getResources().getString(R.string.cannot_play_the_sound), Toast.LENGTH_SHORT).show();
									  }
	    			
			}
		  };
		
		
		private AdView adView;

		@Override
		public void onDestroy() {
			super.onDestroy();
			// After this release, nothing may use m_MediaPlayer again; the ad view is torn down
			// with it.
			m_MediaPlayer.release();
			adView.destroy();
		}

		
		/**
		 * Confirms a deletion and is shown only when the file was deleted.
		 */
		public void showDeletedToast()
  		{
  			 
  		  Toast.makeText(this, getResources().getString(R.string.deleted_success), Toast.LENGTH_SHORT).show();
  			   
  		   
  		}
		
			
	
}
