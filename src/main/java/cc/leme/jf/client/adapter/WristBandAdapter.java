/*
 * Binds Bluetooth devices to rows by writing each one's name and address into the devicename view;
 * item clicks do nothing.
 */
package cc.leme.jf.client.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;

import java.util.List;

public class WristBandAdapter extends CommonAdapter<BluetoothDevice> {

    public WristBandAdapter(Context context, List<BluetoothDevice> mDatas,
                            int itemLayoutId) {
        super(context, mDatas, itemLayoutId);

    }

    @Override
    public void convert(ViewHolder helper, BluetoothDevice item) {
        // A device may report no name, which would otherwise print as "null", so only the address
        // is shown.
        if(item.getName()==null) {
            helper.setText(R.id.devicename, item.getAddress());
        }else {

            helper.setText(R.id.devicename, item.getName()+"\r\n"+item.getAddress());
        }

    }


    @Override
    public void onItemClick(int rId, BluetoothDevice data, int position) {
    }

}
