/*
 * Stores and reads per-user feature licenses in the Room database, converting between
 * FeatureTimeRecord rows and FeatureLicense beans through FeatureMapper. Reads query by user id
 * with a null second FeatureQuery argument, either once synchronously or through LiveData. Writes
 * store one record per license. Null rows or beans are skipped in both directions.
 */
package com.galsario.remote.login;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.galsario.remote.bean.feature.FeatureLicense;
import com.galsario.remote.database.FeatureQuery;
import com.galsario.remote.database.FeatureTimeRecord;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.PlainServerViewModel;
import com.galsario.remote.database.viewmodel.repository.QueryRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureRepository implements com.galsario.remote.feature.FeatureRepository {

    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final PlainServerViewModel viewModel;

    private static class FeatureMapper {
        /**
         * Copies feature code, kind and time left into the bean; a null record yields null, which
         * the callers below drop.
         */
        public static FeatureLicense toBean(@Nullable FeatureTimeRecord feature) {
            if (feature == null) {
                return null;
            }
            return new FeatureLicense(feature.feature)
                    .setKind(feature.kind)
                    .setTimeLeft(feature.timeLeft);
        }

        /**
         * Builds the row for userId with code, kind, time left and start time taken from the bean.
         */
        public static FeatureTimeRecord toEntity(@Nullable FeatureLicense bean, String userId) {
            if (bean == null) {
                return null;
            }
            return new FeatureTimeRecord(
                    userId,
                    bean.getCode(),
                    bean.getKind(),
                    bean.getTimeLeft(),
                    bean.getStartTime());
        }
    }

    public FeatureRepository(Context context) {
        final ServerRoomDatabase database = ServerRoomDatabase.getInstance(context);
        this.viewModel = new PlainServerViewModel(new QueryRepository(database.getFeatureDao()));
    }

    @Override
    public LiveData<List<FeatureLicense>> observeFeatures(String userId) {
        // The query's LiveData is only a source here; its values are converted and copied into
        // result.
        final LiveData<List<FeatureTimeRecord>> liveFeatures = viewModel.getLiveListByQuery(new FeatureQuery(userId, null));

        final MutableLiveData<List<FeatureLicense>> result = new MutableLiveData<>();

        if (liveFeatures != null) {
            final List<FeatureLicense> list = new ArrayList<>();
            // observeForever needs no lifecycle owner and, like other LiveData observation, must
            // be called on the main thread.
            liveFeatures.observeForever(new Observer<List<FeatureTimeRecord>>() {

                @Override
                public void onChanged(List<FeatureTimeRecord> features) {
                    // The observer removes itself on its first callback, so result gets at most
                    // one list, the first snapshot, and later database changes are not forwarded;
                    // this also keeps list from being filled twice.
                    liveFeatures.removeObserver(this);
                    if (features != null) {
                        for (FeatureTimeRecord f : features) {
                            FeatureLicense l = FeatureMapper.toBean(f);
                            if (l != null) {
                                list.add(l);
                            }
                        }
                    }
                    // A null snapshot still delivers an empty list.
                    result.setValue(list);
                }
            });
        }

        // If the query returned no LiveData, the returned result never receives a value.
        return result;
    }

    @Override
    public List<FeatureLicense> getFeatures(String userId) {
        final List<FeatureTimeRecord> features = viewModel.getListByQuery(new FeatureQuery(userId, null));
        // Stays null when the query returns null; an empty query result gives an empty list
        // instead.
        List<FeatureLicense> list = null;
        if (features != null) {
            list = new ArrayList<>();
            for (FeatureTimeRecord ft : features) {
                FeatureLicense fl = FeatureMapper.toBean(ft);
                if (fl != null) {
                    list.add(fl);
                }
            }
        }
        return list;
    }

    @Override
    public void setFeatures(String userId, Collection<FeatureLicense> featureList) {

        // Null or empty input writes nothing; userId itself is not checked.
        if (featureList == null || featureList.size() == 0) {
            return;
        }
        for (FeatureLicense bean : featureList) {
            final FeatureTimeRecord record = FeatureMapper.toEntity(bean, userId);
            if (record != null) {
                viewModel.write(record);
            }
        }
    }
}
