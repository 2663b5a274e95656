/*
 * Shows a three-step instruction dialog in which each tap on the positive button advances the text
 * and picture, and the third tap closes it. onCreateDialog builds an AlertDialog holding the first
 * step and declares the positive button. onStart then gives that button its own view click
 * listener, so tapping it no longer closes the dialog automatically. The count field records how
 * far the user has advanced and returns to 0 when the dialog is dismissed.
 */
package co.selberex.v1.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.selberex.v1.R;

@SuppressLint("ValidFragment")
public class CanvasDialogFragment extends DialogFragment{
	
	private TextView mTitle;
	private TextView mText;
	private ImageView mImage;
	private Typeface font1;
	private Typeface font2;
	/**
	 * Number of steps already passed: 0 while the first instruction shows, 1 for the second, 2 for
	 * the third.
	 */
	int count = 0;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_canvas, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
        builder.setView(v);

        font1 = Typeface.createFromAsset(getActivity().getAssets(), 
                "fonts/Roboto-Light.ttf");
        font2 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Thin.ttf");
        
        mTitle = (TextView)v.findViewById(R.id.fragment_dialog_canvas_title);
        mTitle.setTypeface(font1);
        mText = (TextView)v.findViewById(R.id.fragment_dialog_canvas_text);
        mText.setText(R.string.instruction_one);
        mText.setTypeface(font2);
        mImage = (ImageView)v.findViewById(R.id.fragment_dialog_canvas_image);
        mImage.setImageResource(R.drawable.ic_press);
        
    	// The button is declared here so the dialog contains it; what a tap does is set in
    	// onStart.
    	builder.setPositiveButton(getString(R.string.next), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

        return builder.create();
    }
	
	@Override
	public void onStart()
	{
	    super.onStart();

	    // DialogFragment shows its dialog in super.onStart, and an AlertDialog's buttons can be
	    // fetched only after it is shown, so this lookup must follow that call.
	    AlertDialog d = (AlertDialog)getDialog();
	    if(d != null)
	    {
	        Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
	        // Setting the button view's listener directly replaces AlertDialog's own handling,
	        // which would dismiss after any tap, so the dialog stays open between steps.
	        positiveButton.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	// Trace: the first tap moves count from 0 to 1 and shows step two, the second
	            	// moves it from 1 to 2 and shows step three, and the third resets it to 0 and
	            	// dismisses.
	            	if (count == 0){
		            	mText.setText(R.string.instruction_two);
		            	mImage.setImageResource(R.drawable.ic_move);
		            	count++;
	            	}
	            	else if (count == 1){
		            	mText.setText(R.string.instruction_three);
		            	mImage.setImageResource(R.drawable.ic_expand);
		            	count++;
	            	}
	            	else{
	            		count = 0;
	            		dismiss();
	            	}
	            	
	            }
	        });
	    }
	}

}
