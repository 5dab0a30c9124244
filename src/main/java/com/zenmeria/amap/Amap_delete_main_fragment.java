/*
 * Lists stored route records grouped by date and deletes the checked ones on the server, then
 * updates them through SqliteDAO. onCreate opens the dao, builds one group per value from
 * findDistinct and fills each group with getDateSummary. It then shows every group expanded in a
 * floating-group expandable list, or shows an empty-state label when there are no groups. The
 * delete button asks for confirmation. deleteRecord then turns the adapter's check state into a
 * comma-separated id list, and deleteRouteTracking sends that list. On server success the records
 * are deleted locally; on a server error code or a network failure they are flagged instead, and
 * each of these outcomes finishes the activity.
 */
package com.zenmeria.amap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.miun.app.ApplicationController;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.AmapDeleteRouteTrackingAPI;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Amap_delete_main_fragment extends Activity
{

    /**
     * Opened in onCreate before any query; it is used to read the groups and to delete or flag
     * records after the server replies.
     */
    private SqliteDAO dao;
    private FloatingGroupExpandableListView mList;
    private SampleAdapter mAdapter = null;
    private WrapperExpandableListAdapter mWrapperAdapter = null;
    /**
     * Group keys in findDistinct order; group index i in the adapter's check state corresponds to
     * header.get(i).
     */
    private List<String> header;
    /**
     * Maps each header value to its records; deleteRecord uses it to turn a checked (group, child)
     * position into a record id.
     */
    HashMap<String, List<MapStep>> Summary;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        dao = new SqliteDAO(this);
        dao.open();

        setContentView(R.layout.amap_delete_main_fragment);
        mList = (FloatingGroupExpandableListView) findViewById(R.id.lv_exp);

        header = getHeader();
        Summary = getHashMapDateSet(header);

        mList.setGroupIndicator(null);
        if (mAdapter == null) {
            mAdapter = new SampleAdapter(Amap_delete_main_fragment.this, Summary, header, 1);
            mWrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
            mList.setAdapter(mWrapperAdapter);

            // Every group is expanded up front so that all records are visible and can be checked
            // without opening groups.
            for(int i = 0; i < mWrapperAdapter.getGroupCount(); i++) {
                mList.expandGroup(i);
            }

            if (mWrapperAdapter.getGroupCount()==0) {
                TextView tv = (TextView) findViewById(R.id.tv_empty);
                tv.setVisibility(View.VISIBLE);
            }
        }


        ImageView btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Amap_delete_main_fragment.this.finish();
            }
        });

        ImageView btn_delete = (ImageView)findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(Amap_delete_main_fragment.this);

                MyAlertDialog.setMessage(R.string.amap_confirm_delete);
                MyAlertDialog.setPositiveButton(R.string.amap_delete, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteRecord();
                    }
                });
                MyAlertDialog.setNegativeButton(R.string.amap_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                // With cancelling disabled, the dialog closes only through its two buttons; Cancel
                // does nothing beyond closing it.
                MyAlertDialog.setCancelable(false);


                MyAlertDialog.show();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private List<String> getHeader()
    {
        return dao.findDistinct();
    }

    /**
     * Runs one getDateSummary query per header value; an empty header gives an empty map.
     */
    private HashMap<String, List<MapStep>> getHashMapDateSet(List<String> header)
    {
        HashMap<String, List<MapStep>> report = new HashMap<String, List<MapStep>>();
        for (String date : header)
        {
            List<MapStep> records = dao.getDateSummary(date);
            report.put(date, records);
        }
        return report;
    }

    /**
     * Walks every group and every checked child, looking up each record id through header and
     * Summary. Ids are joined with commas in visit order; for example, checks on ids 12 and 15
     * give "12,15". Groups with no entry in the check map are logged and skipped. If nothing is
     * checked, routeId stays empty and no request is sent.
     */
    private void deleteRecord()
    {
        HashMap<Integer, boolean[]> checkState = mAdapter.getCheckStat();

        String routeId = "";
        // Holds the same ids as routeId, but as ints, for the local delete or flag step after the
        // server replies.
        List<Integer> route = new ArrayList<Integer>();

        for (int i = 0; i < header.size(); i++)
        {
            int count = 0;
            boolean[] check = checkState.get(i);

            if (check == null)
            {
                Logger.log("Is null");
            }
            else
            {
                for (int j = 0; j < check.length; j++)
                {
                    if (check[j])
                    {
                        count++;
                        long path = Summary.get(header.get(i)).get(j).getId();

                        if (routeId.equals(""))
                        {
                            routeId = String.valueOf(path);
                            Logger.log(j + "  " + path + " here" + routeId);
                        }
                        else
                        {
                            routeId = routeId + "," + String.valueOf(path);
                            Logger.log(j + "  " + path + " here" + routeId);
                        }

                        route.add((int) path);
                    }
                }
            }
            Logger.log("Group: " + header.get(i) + " count:" + count);
        }

        if (!routeId.equals(""))
        {
            deleteRouteTracking(routeId, route);
        }

        Logger.log("Delete path id" + routeId);
    }

    /**
     * Sends the comma-separated ids as buId, together with language, device info and the current
     * user id and session from ApplicationController. The list of int ids is captured so that the
     * callback can update the same records locally.
     */
    public void deleteRouteTracking(String routeId, final List<Integer> route)
    {
        AmapDeleteRouteTrackingAPI data = new AmapDeleteRouteTrackingAPI(this);
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("lang", PrefsHandler.instance().getAppLanguage());
        params.put("device", "" + GsonConstant.Device);
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        params.put("userId", ApplicationController.userID);
        params.put("session", ApplicationController.userSession);
        params.put("buId", routeId);
        data.setParams(params);
        Logger.log(ApplicationController.userID + "");

        data.setApiDataResponeInterface(new APIDataResponeInterface()
        {
            @Override
            public void onResponse(String response)
            {
                Logger.log(response.toString());
                Gson gson = new Gson();
                Amap_GsonMode_DeleteRouteTracking deleteResult = gson.fromJson(response.toString(), Amap_GsonMode_DeleteRouteTracking.class);
                Logger.log(deleteResult.getErrorCode() + "  ");

                // On error code 0 the local rows are deleted first, then groups and records are
                // reloaded from the dao, and a new wrapper adapter is installed with all groups
                // expanded before finish closes the activity.
                if (deleteResult.getErrorCode() == 0)
                {
                    for (int pathId : route)
                    {
                        dao.deleteRecord(pathId);
                    }

                    List<String> header2 = getHeader();
                    HashMap<String, List<MapStep>> Summary2 = getHashMapDateSet(header2);
                    mAdapter.setRecord(Summary2, header2);

                    mAdapter.notifyDataSetChanged();

                    // set the ExpandableListView adapter
                    mWrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
                    mList.setAdapter(mWrapperAdapter);

                    mList.invalidateViews();

                    // expand all Groups
                    for(int i = 0; i < mWrapperAdapter.getGroupCount(); i++) {
                        mList.expandGroup(i);
                    }

                    finish();
                }
                else
                {
                    // On a non-zero code the records are not deleted but marked through
                    // deleteFlag, the same as after a network error below.
                    for (int pathId : route)
                    {
                        dao.deleteFlag(pathId);
                    }

                    finish();
                    Logger.log(deleteResult.getErrorCode() + "");
                    Logger.log(deleteResult.getErrorMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                Logger.log(error + "");
                for (int pathId : route)
                {
                    Logger.log("set delete flag");
                    dao.deleteFlag(pathId);
                }

                finish();
            }
        });
        data.getAPIData();
    }
}
