package com.selvinia.mobius.server;

import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.networkserver.NetworkServerRelation;
import com.selvinia.mobius.service.Service;

import java.io.Serializable;

/**
 * Servers, services, networks and their relations read from one server-configuration CSV,
 * imported together by ServerImportDBManager or ServiceImportDBManager. The IDs in them are the
 * CSV's own; the import replaces them by the IDs the database gives.
 */
public class SerConCSVData implements Serializable {
	private Server[] servers;
	private Service[] services;
	private Network[] networks;
	private NetworkServerRelation[] networkServerRelations;

	/**
	 * @param servers servers
	 * @param services services
	 * @param networks networks
	 * @param networkServerRelations network-server relations
	 */
	public SerConCSVData(Server[] servers, Service[] services, Network[] networks,
			NetworkServerRelation[] networkServerRelations) {
		this.servers = servers;
		this.services = services;
		this.networks = networks;
		this.networkServerRelations = networkServerRelations;
	}

	/**
	 * @return servers
	 */
	public Server[] getServers() {
		return servers;
	}

	/**
	 * @return services
	 */
	public Service[] getServices() {
		return services;
	}

	/**
	 * @return networks
	 */
	public Network[] getNetworks() {
		return networks;
	}

	/**
	 * @return network-server relations
	 */
	public NetworkServerRelation[] getNetworkServerRelations() {
		return networkServerRelations;
	}
}
