/*
 * Finishes as soon as it is created, so launching it shows nothing and returns at once.
 */
package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.os.Bundle;

public class SingleTopActivity extends Activity
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		finish();
	}	
}
