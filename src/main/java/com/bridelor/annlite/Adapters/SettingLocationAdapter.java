/*
 * Lists saved addresses, each row showing a location tag above the address text. Tapping a row
 * opens a SettingMapFragment on top of the current screen. It passes that address's tag, text and
 * coordinates in the argument bundle and marks the entry as clicked. The context must be a
 * MapActivity, because the tap casts it to reach its fragment manager and container.
 */
package com.bridelor.annlite.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Address;
import com.bridelor.annlite.Views.Activities.MapActivity;
import com.bridelor.annlite.Views.Fragments.SettingMapFragment;

import java.util.List;

public class SettingLocationAdapter extends RecyclerView.Adapter<SettingLocationAdapter.SettingLocationViewHolder> {

    private Context context;
    private List<Address> dataList;

    public SettingLocationAdapter(Context context, List<Address> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public SettingLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the map-setting row layout: the primary line holds the tag and the secondary line
        // holds the address.
        View v = LayoutInflater.from(context).inflate(R.layout.row_map_setting, parent, false);
        return new SettingLocationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SettingLocationViewHolder holder, final int position) {

        holder.txtLocationTag.setText(dataList.get(position).realmGet$locationTag());
        holder.txtAddress.setText(dataList.get(position).realmGet$address());

        // A new listener is attached on each bind and captures this bind's final position.
        holder.lytAnnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment = new SettingMapFragment();
                Bundle bundle = new Bundle();
                // This path always sets btnSkip to false and sets isClicked and dontrequest to
                // true for SettingMapFragment to read.
                bundle.putBoolean("btnSkip", false);

                bundle.putBoolean("isClicked", true);
                bundle.putString("LocationTag", dataList.get(position).realmGet$locationTag());
                bundle.putString("Addr", dataList.get(position).realmGet$address());
                // Coordinates go in as doubles under the keys "Lat" and "Lng".
                bundle.putDouble("Lat", dataList.get(position).realmGet$latitude());
                bundle.putDouble("Lng", dataList.get(position).realmGet$longitude());
                bundle.putString("LocationType", "clicked");
                bundle.putBoolean("dontrequest", true);
                // Sets an app-wide static before the fragment starts, so anything reading
                // MyApp.broadcastType afterwards sees "Other".
                MyApp.broadcastType = "Other";



                FragmentManager fragmentManagerHome = ((MapActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManagerHome.beginTransaction();
                // add, unlike replace, keeps the current fragment underneath, and the back stack
                // entry lets Back remove the map fragment.
                fragmentTransaction.add(R.id.container, fragment);
                fragmentTransaction.addToBackStack(null);
                // Arguments are attached before commit, so they are in place when the fragment is
                // created.
                fragment.setArguments(bundle);
                fragmentTransaction.commit();


            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class SettingLocationViewHolder extends RecyclerView.ViewHolder {

        TextView txtLocationTag;
        TextView txtAddress;
        LinearLayout lytAnnLocation;

        public SettingLocationViewHolder(View itemView) {
            super(itemView);
            txtLocationTag = (TextView) itemView.findViewById(R.id.txt_address_primary);
            txtAddress = (TextView) itemView.findViewById(R.id.txt_address_secondary);
            lytAnnLocation = itemView.findViewById(R.id.lyt_ann_location);

        }
    }
}
