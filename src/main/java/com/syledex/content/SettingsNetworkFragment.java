/*
 * Shows and edits three network settings: a local address, a port and a remote address.
 * onCreateView fills the fields from the emulate_ keys when a remote address and port are saved
 * there, and otherwise from the ipAddress and dns keys plus the port NetworkUtils reports. Save
 * runs saveSettings, which validates the fields, writes them through Persistence and restarts the
 * app's launch activity. Cancel pops the back stack.
 */
package com.syledex.content;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.syledex.R;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

public class SettingsNetworkFragment extends Fragment {

    /**
     * Bound in onCreateView and read again by saveSettings, so saveSettings relies on onCreateView
     * having run first.
     */
    private EditText txtbxIpAddress;
    private EditText txtbxPort;
    private EditText txtbxDNS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().setTitle("Network Settings");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.settings_network, container, false);

        setHasOptionsMenu(true);

        txtbxIpAddress = (EditText)v.findViewById(R.id.txtbxIpAddress);
        txtbxPort = (EditText)v.findViewById(R.id.txtbxPort);
        txtbxDNS = (EditText)v.findViewById(R.id.txtbxDNS);

        // Read saved settings into controls.
        NetworkUtils networkUtils = new NetworkUtils();
        Persistence persistence = new Persistence();

        String savedLanIp = persistence.getSavedValue("emulate_lanIp",getActivity());
        String savedRemoteUrl = persistence.getSavedValue("emulate_ddns",getActivity());
        Integer savedRemotePort;

        String savedLocalPort = persistence.getSavedValue("emulate_port",this.getActivity());

        // An empty saved port leaves savedRemotePort null, which sends the code to the second
        // branch below even when a remote address is saved.
        if(savedLocalPort.length() > 0)
        {
            savedRemotePort = Integer.parseInt(persistence.getSavedValue("emulate_port",this.getActivity()) );
        }else
        {
            savedRemotePort = null;
        }


        // The emulate_ values are shown only when the remote address is non-empty and a port was
        // parsed. The local address may still be missing and then shows as empty text.
        if(savedRemoteUrl != null && savedRemoteUrl.length() > 0 && savedRemotePort != null)
        {
            txtbxIpAddress.setText(savedLanIp == null ? "" : savedLanIp);
            txtbxPort.setText(Integer.toString(savedRemotePort));
            txtbxDNS.setText(savedRemoteUrl);
        }else
        {
            // Fill fields with real settings.
            txtbxIpAddress.setText(persistence.getSavedValue("ipAddress",getActivity()));
            txtbxPort.setText(Integer.toString(networkUtils.getPort(getActivity())));
            txtbxDNS.setText(persistence.getSavedValue("dns",getActivity()));
        }


        Button cancel = (Button) v.findViewById(R.id.btn_network_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // popBackStack only queues the pop, so the fragment is removed after this click
                // handler returns.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        Button save = (Button) v.findViewById(R.id.btn_network_save);
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveSettings();
            }
        });

        return v;
    }

    /**
     * Despite the name, this accepts only text that parses as an int of at least 1. "8080" gives
     * true, while "0", "-5", "abc" and "99999999999" give false; the last is too large for int, so
     * parseInt throws. There is no upper limit, so "70000" passes.
     */
    private boolean isInteger( String input )
    {
        try
        {
            int port = Integer.parseInt( input );

            if(port < 1)
            {
                return false;
            }

            return true;

        } catch( Exception e)
        {
            return false;
        }
    }


    private void saveSettings()
    {
        Persistence persistence = new Persistence();


        String message = "";

        // The checks run in this order and only the first failure is reported. For example, with
        // both address fields blank the user sees only the local-address message.
        if(txtbxIpAddress.getText().toString().trim().length() == 0)
        {
            message = "Local Address is required.";
        }else if(txtbxDNS.getText().toString().trim().length() == 0)
        {
            message = "Remote Address is required.";
        }else if(txtbxPort.getText().toString().trim().length() == 0)
        {
            message = "Port is required.";
        }else if(!isInteger(txtbxPort.getText().toString().trim()))
        {
            message = "Invalid port entered.";
        }else
        {
            // The port is saved trimmed, as the checks above read it.
            persistence.save("ipAddress",txtbxIpAddress.getText().toString(),getActivity());
            persistence.save("port",txtbxPort.getText().toString().trim(),getActivity());
            // Like the local address above, the remote address is stored untrimmed, so surrounding
            // spaces that passed the trimmed checks are kept.
            persistence.save("dns",txtbxDNS.getText().toString(),getActivity());

            // Relaunches the app by finishing this activity and starting the package's launch
            // intent with FLAG_ACTIVITY_CLEAR_TOP.
            Intent intent =getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().finish();
            startActivity(intent);

        }

        // message stays empty only on the save path, so the alert appears exactly when a check
        // failed.
        if(!message.equals(""))
        {
            new Utilities().alert(getActivity(), message);
        }

    }



}
