/*
 * Fetches one page of a list whose kind is fixed at construction: DEVICES, DEVICES_BIN, PROJECTS,
 * PARTNER_PROJECTS, BACKUPS or DEPARTMENTS. The constructor picks a Gson target type for each
 * kind. fetchList picks the matching endpoint path, requests the raw JsonElement and converts it
 * with that type, then hands the items and page numbers to the listener. The conversion happens
 * here because T is erased at runtime, so the concrete type has to come from a TypeToken.
 */
package com.valbetec.dms.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.valbetec.dms.Constants;
import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.model.core.ModelHelper;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.interfaces.ListingModel;
import com.valbetec.dms.model.retrofits.ListingRetrofit;
import com.valbetec.dms.pojos.Backup;
import com.valbetec.dms.pojos.BackupDevice;
import com.valbetec.dms.pojos.Department;
import com.valbetec.dms.pojos.ListItem;
import com.valbetec.dms.pojos.Project;
import com.valbetec.dms.pojos.StandardResponse;

import java.lang.reflect.Type;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListingModelImpl<T extends ListItem> implements ListingModel<T> {
    private static final String TAG = "ListingModelImpl";

    /**
     * Decides both the endpoint path and the Gson target type; it is set only in the constructor.
     */
    private Constants.ItemType type;
    /**
     * The type the raw response is converted to, built once in the constructor.
     */
    private Type apiResultType;

    public ListingModelImpl(Constants.ItemType type) {
        this.type = type;
        // Fallback for a kind missing from the switch: T is a type variable here, so the captured
        // type leaves T unresolved and Gson reads items as plain maps, not as a concrete class.
        apiResultType = new TypeToken<StandardResponse<T>>(){}.getType();
        switch (type) {
            case DEVICES:
                apiResultType = new TypeToken<StandardResponse<BackupDevice>>(){}.getType();
                break;
            case DEVICES_BIN:
                // DEVICES_BIN items are read as Backup, the same as BACKUPS, not as BackupDevice.
                apiResultType = new TypeToken<StandardResponse<Backup>>(){}.getType();
                break;
            case PROJECTS:
                apiResultType = new TypeToken<StandardResponse<Project>>(){}.getType();
                break;
            case PARTNER_PROJECTS:
                // PARTNER_PROJECTS shares the Project type and, in fetchList, the same path as
                // PROJECTS.
                apiResultType = new TypeToken<StandardResponse<Project>>(){}.getType();
                break;
            case BACKUPS:
                apiResultType = new TypeToken<StandardResponse<Backup>>(){}.getType();
                break;
            case DEPARTMENTS:
                apiResultType = new TypeToken<StandardResponse<Department>>(){}.getType();
                break;
        }
    }

    @Override
    public void fetchList(Map<String, String> params, final ListCallbackListener<T> listener) {
        // Offline devices fail at once, without building a request.
        if(!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }
        String url = null;
        if(type == Constants.ItemType.DEVICES) {
            url = "/server/user/api/v7/device/listDevice.json";
        } else if(type == Constants.ItemType.DEVICES_BIN) {
            url = "/server/user/api/v7/backup/listRecycleBackup.json";
        } else if(type == Constants.ItemType.PROJECTS || type == Constants.ItemType.PARTNER_PROJECTS) {
            url = "/server/user/api/v7/project/list.json";
        } else if(type == Constants.ItemType.BACKUPS) {
            url = "/server/user/api/v7/backup/listBackup.json";
        } else if (type == Constants.ItemType.DEPARTMENTS) {
            url = "/server/user/api/v7/department/list.json";
        }
        ValbeTecRetrofit.getSdApiService(ListingRetrofit.class, true, true)
                .fetch(url, params).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // A new Gson is made for each response, and it converts with the type chosen in
                // the constructor.
                Gson gson = new Gson();
                // A null body, as for a non-2xx status, makes fromJson return null, which falls to
                // the generic failure below.
                StandardResponse<T> result = gson.fromJson(response.body(), apiResultType);
                if(result != null) {
                    if(result.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                        // No parent id applies to these lists, so null is passed, and the listener
                        // must accept that.
                        listener.onSuccess(result.getBody().getItems(), result.getBody().getCurrentPage(),
                                result.getBody().getTotalNumPages(), null);
                    } else {
                        // A non-success code passes the server's header message on.
                        listener.onFailure(result.getHeader().getMessage());
                    }
                } else {
                    listener.onFailure(" Something Went Wrong");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network or conversion errors, where no response exists.
                listener.onFailure("Failed To Connect");
            }
        });
    }
}
