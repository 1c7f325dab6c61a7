/*
 * Lets the user set four HTTP timeouts in whole seconds: connect and read, each for local and
 * remote. onCreateView reads the millisecond values saved through Persistence and falls back to
 * 3000 ms for connect and 6000 ms for read. It shows them as two-digit seconds such as "03 sec.".
 * From then on the four TextViews hold the only working copy: plus and minus buttons edit their
 * text, a configuration change carries it across a re-inflated layout, and Save parses it back,
 * multiplies it by 1000 and hands it to NetworkUtils before leaving the screen.
 */
package com.syledex.content;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syledex.R;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;

public class SettingsTimeoutFragment extends Fragment {

    private ImageView imageViewConnectTimeoutLocalMinus;
    private ImageView imageViewConnectTimeoutLocalPlus;
    private TextView textViewConnectTimeoutLocal;
    private ImageView imageViewConnectTimeoutRemoteMinus;
    private ImageView imageViewConnectTimeoutRemotePlus;
    private TextView textViewConnectTimeoutRemote;

    private ImageView imageViewReadTimeoutLocalMinus;
    private ImageView imageViewReadTimeoutLocalPlus;
    private TextView textViewReadTimeoutLocal;
    private ImageView imageViewReadTimeoutRemoteMinus;
    private ImageView imageViewReadTimeoutRemotePlus;
    private TextView textViewReadTimeoutRemote;

    /**
     * The current inflated layout. setupElements looks up every control in it, so it must be
     * assigned before each setupElements call.
     */
    private View rootView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().setTitle("Connection Timeouts");

        setHasOptionsMenu(false);

        // Portrait and landscape use different layouts. Both must contain every id setupElements
        // looks up, or findViewById returns null and attaching a listener throws.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            rootView = inflater.inflate(R.layout.settings_timeouts, container, false);
        }else
        {
            rootView = inflater.inflate(R.layout.settings_timeouts_landscape, container, false);

        }



        setupElements();


        Persistence persistence = new Persistence();

        String savedTimeoutConnectLocal = persistence.getSavedValue("connectTimeoutLocal",getActivity());
        String savedTimeoutConnectRemote = persistence.getSavedValue("connectTimeoutRemote",getActivity());
        String savedTimeoutReadLocal = persistence.getSavedValue("readTimeoutLocal",getActivity());
        String savedTimeoutReadRemote = persistence.getSavedValue("readTimeoutRemote",getActivity());


        // Defaults in milliseconds, used when a key has no saved value or an empty one.
        int myConnectTimeoutLocal = 3000;
        int myConnectTimeoutRemote = 3000;
        int myReadTimeoutLocal = 6000;
        int myReadTimeoutRemote = 6000;

        if(savedTimeoutConnectLocal != null && savedTimeoutConnectLocal.length() > 0)
        {
            // Saved values are expected to be millisecond integers; non-numeric text makes
            // parseInt throw here.
            myConnectTimeoutLocal = Integer.parseInt(savedTimeoutConnectLocal);
        }

        if(savedTimeoutConnectRemote != null && savedTimeoutConnectRemote.length() > 0)
        {
            myConnectTimeoutRemote = Integer.parseInt(savedTimeoutConnectRemote);
        }

        if(savedTimeoutReadLocal != null && savedTimeoutReadLocal.length() > 0)
        {
            myReadTimeoutLocal = Integer.parseInt(savedTimeoutReadLocal);
        }

        if(savedTimeoutReadRemote != null && savedTimeoutReadRemote.length() > 0)
        {
            myReadTimeoutRemote = Integer.parseInt(savedTimeoutReadRemote);
        }

        // Convert to seconds.
        myConnectTimeoutLocal /= 1000;
        // The integer division drops any remainder, so a saved 2500 shows as 2 sec and a saved 500
        // would show as 0 sec.
        myConnectTimeoutRemote /= 1000;
        myReadTimeoutLocal /= 1000;
        myReadTimeoutRemote /= 1000;

      // Values below 10 get a leading zero, so 3 becomes "03 sec." and 12 becomes "12 sec.". Every
      // parse elsewhere strips " sec." and relies on parseInt accepting that leading zero.
      textViewConnectTimeoutLocal.setText((myConnectTimeoutLocal < 10 ? "0" : "" ) + Integer.toString(myConnectTimeoutLocal) + " sec.");
      textViewConnectTimeoutRemote.setText((myConnectTimeoutRemote < 10 ? "0" : "" ) + Integer.toString(myConnectTimeoutRemote) + " sec.");
      textViewReadTimeoutLocal.setText((myReadTimeoutLocal < 10 ? "0" : "" ) + Integer.toString(myReadTimeoutLocal) + " sec.");
      textViewReadTimeoutRemote.setText((myReadTimeoutRemote < 10 ? "0" : "" ) + Integer.toString(myReadTimeoutRemote) + " sec.");


        return rootView;
    }

    /**
     * Rebuilds the screen for the new orientation without losing unsaved edits. The four values
     * are read from the old TextViews first, because removing the views and calling setupElements
     * replaces those fields with freshly inflated ones.
     */
    @Override
    public  void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        int connectTimeoutLocal = Integer.parseInt(textViewConnectTimeoutLocal.getText().toString().replace(" sec.",""));
        int connectTimeoutRemote = Integer.parseInt(textViewConnectTimeoutRemote.getText().toString().replace(" sec.",""));
        int readTimeoutLocal = Integer.parseInt(textViewReadTimeoutLocal.getText().toString().replace(" sec.",""));
        int readTimeoutRemote = Integer.parseInt(textViewReadTimeoutRemote.getText().toString().replace(" sec.",""));

        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        ((ViewGroup) getView()).removeAllViewsInLayout();

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // With attachToRoot true, inflate adds the layout to the fragment's own view and
            // returns that root. rootView therefore becomes getView(), and later lookups search
            // its new children.
            rootView = inflater.inflate(R.layout.settings_timeouts, (ViewGroup) getView(),true);
        }else
        {
            rootView = inflater.inflate(R.layout.settings_timeouts_landscape, (ViewGroup) getView(),true);

        }

        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.settingscontainer);
        // Sets the container's top padding to 0 while keeping its left, right and bottom padding.
        rl.setPadding(rl.getPaddingLeft(), 0, rl.getPaddingRight(), rl.getPaddingBottom());


        // This must follow the inflate above, so that the fields and listeners point at the new
        // views before the carried values are written back.
        setupElements();
        textViewConnectTimeoutLocal.setText((connectTimeoutLocal < 10 ? "0" : "" ) + Integer.toString(connectTimeoutLocal) + " sec.");
        textViewConnectTimeoutRemote.setText((connectTimeoutRemote < 10 ? "0" : "" ) + Integer.toString(connectTimeoutRemote) + " sec.");
        textViewReadTimeoutLocal.setText((readTimeoutLocal < 10 ? "0" : "" ) + Integer.toString(readTimeoutLocal) + " sec.");
        textViewReadTimeoutRemote.setText((readTimeoutRemote < 10 ? "0" : "" ) + Integer.toString(readTimeoutRemote) + " sec.");

    }


    /**
     * Parses the displayed seconds, adds change and writes the result back only if it stays in
     * range. At "30 sec." a +1 gives 31, and at "01 sec." a -1 gives 0; both leave the text
     * unchanged.
     */
    private void changeTimeoutText(TextView t, int change)
    {
        int oldvalue = Integer.parseInt(t.getText().toString().replace(" sec.",""));
        int newvalue = oldvalue + change;

        // Min timeout of 1 sec and a max of 30 sec.
        if(newvalue > 0 && newvalue <= 30)
        {
            t.setText((newvalue < 10 ? "0" : "" ) + Integer.toString(newvalue) + " sec.");
        }

    }

    /**
     * Binds every control field from rootView and attaches fresh listeners. Each call replaces all
     * twelve view fields. The listeners read those fields at click time rather than holding the
     * views, so they always act on the current layout.
     */
    private void setupElements()
    {

        imageViewConnectTimeoutLocalMinus = (ImageView) rootView.findViewById(R.id.imageViewConnectTimeoutLocalMinus);
        imageViewConnectTimeoutLocalPlus = (ImageView) rootView.findViewById(R.id.imageViewConnectTimeoutLocalPlus);
        textViewConnectTimeoutLocal = (TextView) rootView.findViewById(R.id.textViewConnectTimeoutLocal);
        imageViewConnectTimeoutRemoteMinus = (ImageView) rootView.findViewById(R.id.imageViewConnectTimeoutRemoteMinus);
        imageViewConnectTimeoutRemotePlus = (ImageView) rootView.findViewById(R.id.imageViewConnectTimeoutRemotePlus);
        textViewConnectTimeoutRemote = (TextView) rootView.findViewById(R.id.textViewConnectTimeoutRemote);

        imageViewReadTimeoutLocalMinus = (ImageView) rootView.findViewById(R.id.imageViewReadTimeoutLocalMinus);
        imageViewReadTimeoutLocalPlus = (ImageView) rootView.findViewById(R.id.imageViewReadTimeoutLocalPlus);
        textViewReadTimeoutLocal = (TextView) rootView.findViewById(R.id.textViewReadTimeoutLocal);
        imageViewReadTimeoutRemoteMinus = (ImageView) rootView.findViewById(R.id.imageViewReadTimeoutRemoteMinus);
        imageViewReadTimeoutRemotePlus = (ImageView) rootView.findViewById(R.id.imageViewReadTimeoutRemotePlus);
        textViewReadTimeoutRemote = (TextView) rootView.findViewById(R.id.textViewReadTimeoutRemote);

        // Setup button click handlers.
        Button cancel = (Button) rootView.findViewById(R.id.btn_cancel);
        // Each minus/plus pair changes its own TextView by one second; nothing is persisted until
        // Save is pressed.
        imageViewConnectTimeoutLocalMinus.setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) { changeTimeoutText(textViewConnectTimeoutLocal, -1); }});
        imageViewConnectTimeoutLocalPlus.setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) { changeTimeoutText(textViewConnectTimeoutLocal, 1); }});
        imageViewConnectTimeoutRemoteMinus.setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) { changeTimeoutText(textViewConnectTimeoutRemote, -1); }});
        imageViewConnectTimeoutRemotePlus.setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) { changeTimeoutText(textViewConnectTimeoutRemote, 1); }});
        imageViewReadTimeoutLocalMinus.setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) { changeTimeoutText(textViewReadTimeoutLocal, -1); }});
        imageViewReadTimeoutLocalPlus.setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) { changeTimeoutText(textViewReadTimeoutLocal, 1); }});
        imageViewReadTimeoutRemoteMinus.setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) { changeTimeoutText(textViewReadTimeoutRemote, -1); }});
        imageViewReadTimeoutRemotePlus.setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) { changeTimeoutText(textViewReadTimeoutRemote, 1); }});

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Leaves without saving. The edits live only in the TextViews, so they are
                // discarded.
                getActivity().getSupportFragmentManager().popBackStackImmediate();

            }
        });

        Button save = (Button) rootView.findViewById(R.id.btn_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                NetworkUtils network = new NetworkUtils();
                // Converts the shown seconds back to milliseconds, so "05 sec." becomes 5000. The
                // last argument is 1 for the local fields and 2 for the remote ones.
                network.setHttpConnectionTimeout( getActivity(),  Integer.parseInt(textViewConnectTimeoutLocal.getText().toString().replace(" sec.","")) * 1000, 1);
                network.setHttpConnectionTimeout( getActivity(),  Integer.parseInt(textViewConnectTimeoutRemote.getText().toString().replace(" sec.","")) * 1000, 2);
                network.setHttpReadTimeout( getActivity(),  Integer.parseInt(textViewReadTimeoutLocal.getText().toString().replace(" sec.","")) * 1000, 1);
                network.setHttpReadTimeout( getActivity(),  Integer.parseInt(textViewReadTimeoutRemote.getText().toString().replace(" sec.","")) * 1000, 2);

                Toast toast = Toast.makeText(getActivity(), "Settings successfully saved.", Toast.LENGTH_LONG);
                toast.show();
                // popBackStackImmediate removes this fragment before the handler returns.
                getActivity().getSupportFragmentManager().popBackStackImmediate();

            }
        });

    }



}
