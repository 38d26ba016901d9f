/*
 * Turns a generic task Result into a FeatureQueryResult: success fills its FeatureManager from the
 * features JSON, while failure maps the task error code onto a result code and keeps certificates
 * and error details.
 */
package com.galsario.remote.feature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.task.TaskResult;
import com.galsario.remote.BaseResult;
import com.galsario.remote.Result;
import com.galsario.remote.bean.feature.FeatureManager;

public class FeatureQueryResult extends BaseResult {

    @NonNull
    public static FeatureQueryResult fromResult(@Nullable Result source) {
        // A missing source gets the catch-all code -100, the same as an unmapped error code.
        if (source == null) {
            return new FeatureQueryResult(-100);
        }

        if (Result.Status.SUCCESS == source.status) {
            // Code 0 marks success; each converter may hand the manager null, for example
            // toFeatures when the feature list is empty.
            FeatureQueryResult result = new FeatureQueryResult(0);

            // source.data must be a BraravikFeaturesJson, or the cast throws ClassCastException. All
            // three converters read the same object.
            result.features.setFeatures(FeatureConverter.toFeatures((BraravikFeaturesJson) source.data));
            result.features.setTeams(FeatureConverter.toTeamEntries((BraravikFeaturesJson) source.data));
            result.features.setProductInfo(FeatureConverter.toVault((BraravikFeaturesJson) source.data));

            return result;
        } else {
            final FeatureQueryResult result;

            final int errorCode = source.errorCode;
            final TaskResult taskResult = source.error;

            // Map the task error code onto this result's code
            switch (errorCode) {
                // Table: 0, 8 and 9 give 1; 6 gives 2; 7 gives 3; 11, 12 and 13 give 4, 5 and 6;
                // 15 gives 7. A failed status with error code 0 still yields 1, not success.
                case 0:
                    result = new FeatureQueryResult(1);
                    break;
                case 8:
                case 9:
                    result = new FeatureQueryResult(1);
                    break;
                case 6:
                    result = new FeatureQueryResult(2);
                    break;
                case 15:
                    result = new FeatureQueryResult(7);
                    break;
                case 11:
                    result = new FeatureQueryResult(4);
                    break;
                case 12:
                    result = new FeatureQueryResult(5);
                    break;
                case 13:
                    result = new FeatureQueryResult(6);
                    break;
                case 7:
                    result = new FeatureQueryResult(3);
                    break;
                default:
                    result = new FeatureQueryResult(-100);
                    break;
            }

            // Certificates are carried on every failure, whatever code was chosen.
            result.setCertificates(source.certificates);

            // Message and error code are filled only when a TaskResult is attached.
            if (taskResult != null) {
                result.setMessage(taskResult.summarize());
                result.setErrorCode(taskResult.getErrorCode());
            }
            return result;
        }
    }

    /**
     * On failure this stays as constructed, since only the success path fills it.
     */
    public final FeatureManager features = new FeatureManager();

    public FeatureQueryResult(int code) {
        super(code);
    }
}
