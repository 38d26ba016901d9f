/*
 * Stores lookup results in the local database and reads them back, serving as the LookupPersist
 * store. Server records, recommended FQDN records and region associations each go through their
 * own view model and repository, all built from one ServerRoomDatabase instance. Before an account
 * becomes a database key, it passes through the optional AccountEncoder, both on write and on
 * query, so reads and writes use the same key for a given account. The private mappers convert
 * between lookup beans and stored entities and turn null input into null.
 */
package com.galsario.remote.login;

import android.content.Context;

import androidx.annotation.Nullable;

import com.galsario.remote.database.RegionRecord;
import com.galsario.remote.database.ServerInfo;
import com.galsario.remote.database.ServerInfoRecord;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.QueryDataViewModel;
import com.galsario.remote.database.viewmodel.UserDataViewModel;
import com.galsario.remote.database.viewmodel.UserDataViewModel2;
import com.galsario.remote.database.viewmodel.repository.LookupRepository;
import com.galsario.remote.database.viewmodel.repository.UserIdRepository2;
import com.galsario.remote.database.viewmodel.repository.UserRepository;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupBean;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupServer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelInfoProvider implements LookupPersist {

    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final UserDataViewModel2 fqdnViewModel;

    private final UserDataViewModel lookupServerViewModel;

    private final QueryDataViewModel regionViewModel;

    private final AccountEncoder accountNormalizer;

    private final FqdnBeanMapper fqdnMapper;

    private final LookupServerMapper lookupServerMapper;

    /**
     * All three repositories are built on the single database object returned by getInstance; FQDN
     * entities use the DAO from getRegionDao, and region associations use the one from
     * getAssociateRegionDao.
     */
    public ChannelInfoProvider(Context context, final AccountEncoder accountNormalizer) {
        final ServerRoomDatabase database = ServerRoomDatabase.getInstance(context);
        this.fqdnViewModel = new UserDataViewModel2(new UserIdRepository2(database.getRegionDao()));
        this.lookupServerViewModel = new UserDataViewModel(new LookupRepository(database.getLookupDao()));
        this.regionViewModel = new QueryDataViewModel(new UserRepository(database.getAssociateRegionDao()));

        // accountNormalizer may be null; every use in this class then falls back to the raw
        // account.
        this.accountNormalizer = accountNormalizer;
        // Both mappers get the same encoder, so the keys they write match the keys that loadFqdn
        // and loadServer query with.
        this.fqdnMapper = new FqdnBeanMapper(accountNormalizer);
        this.lookupServerMapper = new LookupServerMapper(accountNormalizer);
    }

    @Override
    public void saveServer(LookupServer server) {
        // Trace-level log of the whole server through LookupServer.toString.
        logger.trace("lookupServer:{}", server);

        // A null server maps to a null record, which is still passed to write.
        ServerInfoRecord lookupServerRecord = lookupServerMapper.toLookupServerEntity(server);
        lookupServerViewModel.write(lookupServerRecord);
    }

    @Override
    public void saveLookup(LookupBean bean) {
        // A null bean writes nothing at all.
        if (bean != null) {
            // This normalized account keys only the region records; the FQDN record is keyed
            // inside toFqdnEntity from the FqdnBean's own account field.
            String account = accountNormalizer != null ? accountNormalizer.convert(bean.account) : bean.account;
            // The recommended bean is null when no FQDN bean matches the recommended region code;
            // the mapper then yields null, and that null is written.
            saveFqdn(bean.getRecommendedFqdnBean());
            List<String> associatedRegions = bean.getAssociatedRegions();
            if (associatedRegions != null) {
                for (String regionCode : associatedRegions) {
                    // Writes one record per listed code, e.g. ["A","B"] gives two records under
                    // the normalized account with a null third field; a repeated code is written
                    // once per occurrence.
                    regionViewModel.write(new RegionRecord(account, regionCode, null));
                }
            }
        }
    }

    @Override
    public void saveFqdn(FqdnBean bean) {
        fqdnViewModel.write(fqdnMapper.toFqdnEntity(bean));
    }

    @Override
    public FqdnBean loadFqdn(String account) {
        // the stored record is keyed by the normalized account, the returned bean keeps the given one
        String normalizedAccount = accountNormalizer != null ? accountNormalizer.convert(account) : account;
        return fqdnMapper.toFqdnBean(fqdnViewModel.getByQuery(normalizedAccount), account);
    }

    @Override
    public LookupBean loadLookup(String account) {
        return null;
    }

    @Override
    public void saveRegions(String version, List<FqdnBean> fqdnBeans) {

    }

    @Override
    public List<FqdnBean> loadRegions(String version) {
        return null;
    }

    @Override
    public LookupServer loadServer(String account) {
        // The lookup uses the encoded key, but the rebuilt LookupServer carries the caller's raw
        // account; the result is null when no record exists.
        String normalizedAccount = accountNormalizer != null ? accountNormalizer.convert(account) : account;
        return lookupServerMapper.toLookupServer(lookupServerViewModel.getByQuery(normalizedAccount), account);
    }

    /**
     * Maps between FqdnBean and the stored ServerInfo entity: region code and name sit on the
     * entity itself, and the nine URL fields sit in its ApiUrls.
     */
    private static class FqdnBeanMapper {

        private final AccountEncoder accountNormalizer;

        public FqdnBeanMapper(final AccountEncoder accountNormalizer) {
            this.accountNormalizer = accountNormalizer;
        }

        /**
         * serverInfoRecord.apis must be non-null; the version comes from the record and the
         * account from the parameter.
         */
        public FqdnBean toFqdnBean(@Nullable ServerInfo serverInfoRecord, String account) {
            if (serverInfoRecord == null) return null;
            return new FqdnBean.FqdnBeanBuilder(account, serverInfoRecord.version)
                    .setRegionCode(serverInfoRecord.region)
                    .setRegionName(serverInfoRecord.name)
                    .setApi(serverInfoRecord.apis.getApi())
                    .setApiRelay(serverInfoRecord.apis.getApiRelay())
                    .setApiWebSocket(serverInfoRecord.apis.getApiWebSocket())
                    .setApiPremium(serverInfoRecord.apis.getApiPremium())
                    .setWeb(serverInfoRecord.apis.getWeb())
                    .setWebSos(serverInfoRecord.apis.getWebSos())
                    .setTrackingApi(serverInfoRecord.apis.getTrackingApi())
                    .setTrackingCas(serverInfoRecord.apis.getTrackingCas())
                    .setLog(serverInfoRecord.apis.getLog())
                    .build();
        }

        public ServerInfo toFqdnEntity(@Nullable FqdnBean fqdnBean) {
            if (fqdnBean == null) return null;
            ServerInfo.ApiUrls apiUrls = new ServerInfo.ApiUrls()
                    .setApi(fqdnBean.getApi())
                    .setApiRelay(fqdnBean.getApiRelay())
                    .setApiPremium(fqdnBean.getApiPremium())
                    .setApiWebSocket(fqdnBean.getApiWebSocket())
                    .setWeb(fqdnBean.getWeb())
                    .setWebSos(fqdnBean.getWebSos())
                    .setTrackingApi(fqdnBean.getTrackingApi())
                    .setTrackingCas(fqdnBean.getTrackingCas())
                    .setLog(fqdnBean.getLog());

            // The entity's account is the encoded fqdnBean.account, or the raw one when no encoder
            // is set.
            return new ServerInfo(
                    accountNormalizer != null ? accountNormalizer.convert(fqdnBean.account) : fqdnBean.account,
                    fqdnBean.version,
                    fqdnBean.getRegionCode(),
                    fqdnBean.getRegionName(),
                    apiUrls
            );
        }
    }

    /**
     * Maps LookupServer to ServerInfoRecord and back; the bean's server value is stored in the
     * record's fqdn field.
     */
    private static class LookupServerMapper {

        private final AccountEncoder accountNormalizer;

        public LookupServerMapper(final AccountEncoder accountNormalizer) {
            this.accountNormalizer = accountNormalizer;
        }

        public ServerInfoRecord toLookupServerEntity(@Nullable final LookupServer lookupServer) {
            if (lookupServer == null) return null;
            return new ServerInfoRecord(
                    accountNormalizer != null ? accountNormalizer.convert(lookupServer.getAccount()) : lookupServer.getAccount(),
                    lookupServer.getVersion(),
                    lookupServer.getInfraGen(),
                    lookupServer.getServer());
        }

        /**
         * Null record gives null; the account comes from the caller rather than the stored,
         * encoded one.
         */
        public LookupServer toLookupServer(@Nullable final ServerInfoRecord serverInfoRecord, String account) {
            if (serverInfoRecord == null) return null;
            return new LookupServer.LookupServerBuilder()
                    .setAccount(account)
                    .setVersion(serverInfoRecord.version)
                    .setInfraGen(serverInfoRecord.infraGen)
                    .setServer(serverInfoRecord.fqdn)
                    .build();
        }
    }
}
