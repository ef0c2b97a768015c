/*
 * Lists the current user's cars fetched over the network and reports the chosen car's id.
 * `show(Activity, OnChooseListener)` stores the listener and shows the dialog. The first show runs
 * `onCreate`, which binds the list view to an adapter over the shared `cars` list and starts
 * `loadData`. The request callback appends the results to that list and refreshes the adapter.
 * Tapping a row passes that car's `carId` to the listener and closes the dialog.
 */
package com.wellatec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.model.Car;
import com.wellatec.model.User;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartChooseDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Activity activity;
    private OnChooseListener listener;
    private List<Car> cars;
    private MCarAdapter adapter;
    private ListView listView;

    public interface OnChooseListener {
        void choose(String carId);
    }

    public SmartChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void show(Activity activity, OnChooseListener listener) {
        this.activity = activity;
        this.listener = listener;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smart_choose_dialog_layout);
        findViewById(R.id.smart_dialog_delete_iv).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.base_listview);
        listView.setOnItemClickListener(this);
        // The adapter holds this same list instance, so adding to `cars` and calling
        // `notifyDataSetChanged` is enough to refresh the rows.
        cars = new ArrayList<>();
        adapter = new MCarAdapter(cars);
        listView.setAdapter(adapter);

        setCanceledOnTouchOutside(false);

        // `onCreate` runs once per dialog instance, so the list is fetched once, and later `show`
        // calls reuse whatever was loaded.
        loadData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.smart_dialog_delete_iv:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        User user = DRApplication.getInstance().getUser_2();
        // With no user the request is skipped and the list stays empty, leaving only the close
        // icon.
        if (user == null) {
            return;
        }

        NetworkRequest.getInstance().carList(user.id, 1, -1, new Callback<BaseSequenceType<Car>>() {
            @Override
            public void success(BaseSequenceType<Car> carBaseSequenceType, Response response) {
                // Only a non-null response with status 0 adds cars. Any other status, or a
                // failure, leaves the list as it was.
                if (carBaseSequenceType != null && carBaseSequenceType.status == 0) {
                    List<Car> data = carBaseSequenceType.getList();
                    // Appends to whatever the list already holds. For example, three cars returned
                    // on an empty list give `getCount` 3 and three rows.
                    cars.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private class MCarAdapter extends BaseAdapter {
        private List<Car> datas;

        public MCarAdapter(List<Car> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each row is a newly inflated text view showing `carNum`. `onItemClick` reads `cars`
            // directly and does not use `getItem` or `getItemId`.
            Car car = datas.get(i);
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.text_item_layout, null);
            textView.setText(car.carNum);
            return textView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position `i` indexes `cars` directly, matching the row order because the adapter shares
        // the list.
        Car car = cars.get(i);
        if (car != null) {
            if (listener != null) {
                listener.choose(car.carId);
            }
        }
        // Closes even when no listener is set or the entry is null.
        dismiss();
    }
}
