/*
 * Turns Braravik JSON objects into the app's beans. Features map one to one. A server becomes one
 * ServerBean per endpoint it reports, and each is copied from a base bean holding the server's
 * name, ids, capabilities, share data and probe key. The list overload runs the single-server
 * version on each entry and joins the results. Tags become beans that are counted across bound and
 * unbound servers.
 */
package com.galsario.remote.utils;

import android.text.TextUtils;

import com.galsario.braravik.BraravikContext;
import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.json.BraravikNetworkInterfaceJson;
import com.galsario.braravik.json.BraravikRelayInfoJson.BraravikRelayJson;
import com.galsario.braravik.json.BraravikServerJson;
import com.galsario.braravik.json.BraravikServerJson.BraravikServerExtraInfoJson;
import com.galsario.braravik.json.BraravikTagsJson.BraravikTagJson;
import com.galsario.remote.bean.FeatureBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.TagBean;
import com.galsario.remote.bean.TagGroupBean;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts Braravik JSON objects into the app's bean types.
 */
public class StXMLParser {

	private static final Logger logger = LoggerFactory.getLogger("ST-Main");

	/**
	 * Returns null, not an empty list, when the input is null or empty. Otherwise it returns one
	 * bean per entry, in the same order.
	 */
	public static List<FeatureBean> toFeatureBeans(
			List<BraravikFeaturesJson.BraravikFeatureJson> braravikFeatures) {
		List<FeatureBean> featureBeans = null;
		if (braravikFeatures != null && braravikFeatures.size() != 0) {
			featureBeans = new ArrayList<FeatureBean>();
			for (BraravikFeaturesJson.BraravikFeatureJson braravikFeature : braravikFeatures) {
				FeatureBean featureBean = new FeatureBean(braravikFeature);
				featureBeans.add(featureBean);
			}
		}
		return featureBeans;
	}

	/**
	 * Returns null only for a null server. When refServerBean is given, the base bean starts as
	 * its clone, so fields whose JSON value is null keep the reference values. Example: a server
	 * with a LAN and a WLAN interface, a relay and a public address yields four beans in that
	 * order. With none of these, it yields the base bean alone.
	 */
	public static List<ServerBean> toServerBeans(BraravikServerJson braravikServer,
			BraravikContext braravikContext, ServerBean refServerBean) {
		List<ServerBean> serverBeans = null;

		if (braravikServer != null) {
			serverBeans = new ArrayList<ServerBean>();

			try {
				ServerBean serverBean;
				if (refServerBean == null) {
					serverBean = new ServerBean();
				} else {
					serverBean = (ServerBean) refServerBean.clone();
				}

				serverBean.setMacName(braravikServer.getName());
				serverBean.setMacUid(braravikServer.getDevUUID());
				BraravikServerExtraInfoJson braravikServerExtraInfoJson = braravikServer
						.getExtraInfo();
				// When extra info is present, it replaces the top-level fields entirely. Its OS
				// value is stored as is, while the top-level OS goes through
				// Common.getServerTypeByOs.
				if (braravikServerExtraInfoJson != null) {
					if (braravikServerExtraInfoJson.getForceAuth() != null) {
						serverBean.setMacForceAuth(braravikServerExtraInfoJson
								.getForceAuth());
					}

					if (braravikServerExtraInfoJson.getCapability() != null) {
						serverBean.setMacServerCap(braravikServerExtraInfoJson
								.getCapability());
					}

					if (braravikServerExtraInfoJson.getOs() != null) {
						serverBean.setMacServerType(braravikServerExtraInfoJson
								.getOs());
					}
				} else {
					if (braravikServer.getCapability() != null) {
						serverBean.setMacServerCap(braravikServer
								.getCapability());
					}

					if (braravikServer.getOs() != null) {
						serverBean.setMacServerType(Common.getServerTypeByOs(braravikServer.getOs()));
					}
				}

				serverBean.setMacServerStatus(braravikServer.isOnline());
				serverBean.setMacServerVersion(braravikServer.getVersion());
				// Work type 0 is the default; the relay and local-relay copies below change it to
				// 2.
				serverBean.setMacWorkType(0);

				List<Integer> tagIds = braravikServer.getTagIds();
				if (tagIds != null && tagIds.size() > 0) {

					serverBean.setMacTagIds(tagIds.toArray(new Integer[tagIds
							.size()]));
				}

				if (!TextUtils.isEmpty(braravikServer.getShareToken())) {
					serverBean.setIsShared(true);
					serverBean.setSharedToken(braravikServer.getShareToken());
					serverBean.setSharedSpid(braravikServer.getSpid());
				}

				// Tests the bean rather than the token, so a shared state already carried over
				// from refServerBean also uses the spid. Otherwise the context's username is used.
				// Both cases also pass the device UUID.
				if (serverBean.isShared()) {
					serverBean
							.setMacProbeKey(StKeyManager.probeKeyFactory
									.createProbeKey(StKeyManager.probeKeyFactory.PROBE_TYPE.PROBE_TYPE_MASK_SPID,
											serverBean.getSharedSpid(),
											null,
											serverBean.getMacUid()));
				} else {
					serverBean.setMacProbeKey(StKeyManager.probeKeyFactory
							.createProbeKey(StKeyManager.probeKeyFactory.PROBE_TYPE.PROBE_TYPE_MASK_SPID,
									braravikContext.getUsername(),
									null,
									serverBean.getMacUid()));
				}

				List<BraravikNetworkInterfaceJson> braravikNetworkInterfaceJsons = braravikServer
						.getNetworkInterfaces();

				// Stays true only when the server lists no interfaces, no relay and no usable
				// public address. In that case the base bean is added unchanged.
				boolean allInterfaces = true;
				if (braravikNetworkInterfaceJsons != null
						&& braravikNetworkInterfaceJsons.size() > 0) {
					allInterfaces = false;

					for (BraravikNetworkInterfaceJson braravikNetworkInterfaceJson : braravikNetworkInterfaceJsons) {
						// 0 = LAN, 1 = WLAN, -1 = any other kind
						int macNetDevType_DIRECT = -1;
						if ("LAN".equalsIgnoreCase(braravikNetworkInterfaceJson
								.getKind())) {
							macNetDevType_DIRECT = 0;
						} else if ("WLAN"
								.equalsIgnoreCase(braravikNetworkInterfaceJson
										.getKind())) {
							macNetDevType_DIRECT = 1;
						}

						// Each interface gets its own clone, so changes here never reach the base
						// bean or the other copies. A LOCALRELAY interface keeps device type -1
						// but is marked as a local relay with work type 2.
						ServerBean cloneSrv = (ServerBean) serverBean.clone();
						cloneSrv.setMacIP(braravikNetworkInterfaceJson
								.getIpAddr());
						cloneSrv.setMacPort(braravikNetworkInterfaceJson
								.getPort());
						cloneSrv.setMacRelayKey(braravikNetworkInterfaceJson
								.getKey());
						cloneSrv.setMacNetDevType(macNetDevType_DIRECT);
						cloneSrv.setMacHWAddr(braravikNetworkInterfaceJson
								.getMacAddr());
						cloneSrv.setMacKind(braravikNetworkInterfaceJson
								.getKind());
						cloneSrv.setLocalRelay(false);

						if ("LOCALRELAY".equalsIgnoreCase(braravikNetworkInterfaceJson
								.getKind())) {
							cloneSrv.setMacWorkType(2);
							cloneSrv.setLocalRelay(true);
						}

						serverBeans.add(cloneSrv);
					}
				}

				BraravikRelayJson BraravikRelayInfos = braravikServer
						.getRelayInterface();

				if (BraravikRelayInfos != null) {
					allInterfaces = false;
					ServerBean cloneSrv = (ServerBean) serverBean.clone();
					cloneSrv.setMacAddr(BraravikRelayInfos.getIpAddr());
					// The FQDN replaces the address only when the IP is empty and the FQDN is not.
					// updateMacIP runs only after the address is final.
					if (TextUtils.isEmpty(BraravikRelayInfos.getIpAddr())
							&& !TextUtils.isEmpty(BraravikRelayInfos.getFqdn())) {
						cloneSrv.setMacAddr(BraravikRelayInfos.getFqdn());
					}
					cloneSrv.updateMacIP();

					cloneSrv.setMacPort(BraravikRelayInfos.getPort());
					cloneSrv.setMacRelayKey(BraravikRelayInfos.getRelayKeySrc());
					cloneSrv.setMacNetDevType(-1);
					cloneSrv.setMacKind("RELAY");
					cloneSrv.setMacWorkType(2);
					cloneSrv.setLocalRelay(false);

					serverBeans.add(cloneSrv);
				}

				// Needs a non-empty public IP and a port above 0. The base bean itself is changed
				// and added here, after every clone was taken, so no earlier copy carries the
				// public address.
				if (!TextUtils.isEmpty(braravikServer.getPubIp())
						&& braravikServer.getPubPort() > 0) {
					allInterfaces = false;

					serverBean.setMacAddr(braravikServer.getPubIp());
					serverBean.setMacPort(braravikServer.getPubPort());

					serverBean.updateMacIP();

					serverBeans.add(serverBean);
				}

				if (allInterfaces) {
					serverBeans.add(serverBean);
				}

			} catch (Exception e) {
				e.printStackTrace();
				logger.info(e.toString());
			}
		}

		return serverBeans;
	}

	/**
	 * Returns null for a null list. Otherwise it returns the beans of all servers in list order,
	 * built with no reference bean.
	 */
	public static List<ServerBean> toServerBeans(
			List<BraravikServerJson> braravikServers, BraravikContext braravikContext) {
		List<ServerBean> serverBeans = null;

		if (braravikServers == null) {
		} else {
			serverBeans = new ArrayList<ServerBean>();
			for (BraravikServerJson braravikServer : braravikServers) {
				serverBeans.addAll(toServerBeans(braravikServer, braravikContext, null));
			}
		}

		return serverBeans;
	}

	public static TagGroupBean buildTagGroup(List<BraravikServerJson> bindBraravikServers,
			List<BraravikServerJson> unBindBraravikServers,
			List<BraravikTagJson> braravikTags) {
		// Always returns a group; its tag list stays null when braravikTags is null.
		TagGroupBean tagGroup = new TagGroupBean();

		List<TagBean> tags = null;
		int notInGroupCount = 0;

		if (braravikTags != null) {
			tags = new ArrayList<TagBean>();
			for (BraravikTagJson braravikTag : braravikTags) {
				TagBean tagBean = new TagBean(braravikTag);
				tags.add(tagBean);
			}
		}

		// Bound and unbound servers are counted the same way. A null list is skipped and adds
		// nothing to the total.
		List<BraravikServerJson>[] allBraravikServers = new List[2];
		allBraravikServers[0] = bindBraravikServers;
		allBraravikServers[1] = unBindBraravikServers;

		int allServerCnt = 0;
		for (int i = 0; i < allBraravikServers.length; i++) {
			if (allBraravikServers[i] == null) {
			} else {
				allServerCnt = allServerCnt + allBraravikServers[i].size();
				for (BraravikServerJson braravikServer : allBraravikServers[i]) {
					List<Integer> tagIds = braravikServer.getTagIds();
					// Servers with no tag IDs, and every server when braravikTags is null, count as
					// not in any group. A server whose tag IDs all match no known tag is counted
					// in neither place.
					if ((tags == null) || (tagIds == null)
							|| tagIds.size() <= 0) {
						notInGroupCount = notInGroupCount + 1;
						continue;
					}
					// Each tag ID increments the first tag bean with that ID, so a server with
					// several known tags counts once in each. Example: tags 1 and 2, one server
					// with IDs [1, 2] and one with none give counts 1 and 1, not-in-group 1 and
					// total 2.
					for (int j = 0; j < tagIds.size(); j++) {
						for (TagBean tagBean : tags) {
							if (tagBean.getId() == tagIds.get(j)) {
								tagBean.setCnt(tagBean.getCnt() + 1);
								break;
							}
						}
					}
				}
			}
		}

		tagGroup.setTagList(tags);
		tagGroup.setAllServerCnt(allServerCnt);
		tagGroup.setNotInGroupCnt(notInGroupCount);

		return tagGroup;
	}
}
