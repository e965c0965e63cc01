/*
 * Builds a dialog that shows four device details: manufacturer, model number, hardware revision
 * and software revision. For each field, the value from BluetoothState is used first. If that is
 * null, the value from DFUVersionManager is used, and if both are missing a "waiting to read"
 * string is shown. The values are read once, when the dialog is created, and are not updated while
 * it is open. The dialog can only be closed with its single button.
 */
package com.baidu.wearable.ui.activities.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.wearable.ble.connectmanager.BluetoothState;
import com.baidu.wearable.ota.DFUVersionManager;
import com.oppo.wearable.R;

public class DeviceInformationFragment extends DialogFragment {
    private final static String TAG = "DeviceInformationFragment";
    
    /**
     * Takes no arguments and sets no fields, so the dialog reads all of its content from the two
     * shared singletons in onCreateDialog.
     */
    public final static DeviceInformationFragment newInstance() {
        return new DeviceInformationFragment();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because setView on the AlertDialog below attaches the view
        // itself.
        final View deviceInformarionView = View.inflate(getActivity(), R.layout.dialog_device_info, null);

        TextView manufacture = (TextView) deviceInformarionView.findViewById(R.id.device_info_manufacture);
        TextView modelNumber = (TextView) deviceInformarionView.findViewById(R.id.device_info_model_number);
        TextView HWRevision = (TextView) deviceInformarionView.findViewById(R.id.device_info_hw_revision);
        TextView SWRevision = (TextView) deviceInformarionView.findViewById(R.id.device_info_sw_revision);
        
        // Fallback order, the same for all four fields: if the BluetoothState name is null but
        // DFUVersionManager has one, that name is shown; if both are null, the wait string is
        // shown. DFUVersionManager.getInstance() is checked for null before use, while
        // BluetoothState.getInstance() is used without a check.
        if( BluetoothState.getInstance().getManufactureName() != null){
        	manufacture.setText(BluetoothState.getInstance().getManufactureName());
        } else if (DFUVersionManager.getInstance()!=null && DFUVersionManager.getInstance().getDeviceManufactory() != null){
             manufacture.setText(DFUVersionManager.getInstance().getDeviceManufactory());
        }  else {
        	manufacture.setText(R.string.device_informtion_wait_read);
        }
        
        if( BluetoothState.getInstance().getModelNumber() != null){
        	modelNumber.setText(BluetoothState.getInstance().getModelNumber());
        } else if (DFUVersionManager.getInstance()!=null && DFUVersionManager.getInstance().getDeviceModelName() != null){
        	modelNumber.setText(DFUVersionManager.getInstance().getDeviceModelName());
        }  else {
        	modelNumber.setText(R.string.device_informtion_wait_read);
        }
        
        if( BluetoothState.getInstance().getHardwareRevision() != null){
        	HWRevision.setText(BluetoothState.getInstance().getHardwareRevision());
        } else if (DFUVersionManager.getInstance()!=null && DFUVersionManager.getInstance().getDeviceHWVersion() != null){
        	HWRevision.setText(DFUVersionManager.getInstance().getDeviceHWVersion());
        }   else {
        	HWRevision.setText(R.string.device_informtion_wait_read);
        }
        
        if( BluetoothState.getInstance().getSoftwareRevision() != null){
        	SWRevision.setText(BluetoothState.getInstance().getSoftwareRevision());
        } else if (DFUVersionManager.getInstance()!=null && DFUVersionManager.getInstance().getDeviceSWVersion() != null){
        	SWRevision.setText(DFUVersionManager.getInstance().getDeviceSWVersion());
        }   else {
        	SWRevision.setText(R.string.device_informtion_wait_read);
        }
        
        // setCancelable(false) stops Back and outside touches from closing the dialog. The
        // positive button's listener is empty, yet an AlertDialog closes itself when a button is
        // clicked, so that button is the only way out.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.device_informtion_title)
                .setView(deviceInformarionView).setCancelable(false)
                .setPositiveButton(R.string.device_informtion_yes, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
               }).create();
    }
    
    /**
     * Empty, so a cancel event triggers no extra work. Since the dialog is not cancelable, Back
     * and outside touches do not cancel it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
