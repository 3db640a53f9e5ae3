/*
 * Preview model for workflow files, used through a single shared instance that is created lazily.
 * It asks the workflow service whether a preview exists for a file and hands the result or an
 * error text to the listener. The service field is set only in initiateRetrofit, so
 * fetchPreviewInfo depends on that hook having run first.
 */
package com.valbetec.dms.model;

import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.retrofits.WorkflowRetrofit;
import com.valbetec.dms.pojos.PreviewResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkflowFilePreviewModelImpl extends PreviewModelImpl {

    /**
     * Static, so every caller of getInstance shares one object until destroy clears it.
     */
    private static PreviewModelImpl wkfModel;
    private WorkflowRetrofit wkfApiService;

    /**
     * Builds the instance on first call; later calls return that same object.
     */
    public static PreviewModelImpl getInstance() {
        if (wkfModel == null) {
            wkfModel = new WorkflowFilePreviewModelImpl();
        }
        return wkfModel;
    }


    /**
     * The next getInstance call then builds a new instance, with its own service.
     */
    public static void destroy(){
        wkfModel = null;
    }

    @Override
    public void fetchPreviewInfo(String fileId, String fileType, final PreviewListener listener) {

        // Only fileId is sent; fileType plays no part in this request.
        wkfApiService.checkWorkflowFilePreviewAvailability(fileId).enqueue(new Callback<PreviewResponse>() {
            @Override
            public void onResponse(Call<PreviewResponse> call, Response<PreviewResponse> response) {
                PreviewResponse previewResponse = response.body();

                if (previewResponse != null && previewResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                    // On success only the first item of the list is used.
                    listener.onSuccess(previewResponse.getItems().get(0));
                } else if (previewResponse != null) {
                    listener.onFailure(previewResponse.getHeader().getMessage());
                } else {
                    listener.onFailure("Failed To Connect");
                }
            }

            @Override
            public void onFailure(Call<PreviewResponse> call, Throwable throwable) {
                listener.onFailure("No Internet!");
            }

        });
    }

    @Override
    protected void initiateRetrofit() {
        // Both flags are passed as true, the same as the other services in this code.
        wkfApiService = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);
    }

    @Override
    protected String getEndpoint() {
        // Supplies the parent class with the workflow-specific image path.
        return "/server/user/api/v7/wkf/file/getImage.json";
    }
}
