package com.selvinia.mobius.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * NetworkList
 */
public class NetworkList implements Serializable {
	/**
	 * Raw list holding Network objects. get and iterator users cast, so a non-Network added
	 * through getCollection fails with ClassCastException when read.
	 */
	private List networks;

	/**
	 * NetworkList コンストラクタ
	 */
	public NetworkList() {
		networks = new ArrayList();
	}

	/**
	 * NetworkList内のNetwork数を返します。
	 * @return　Network数
	 */
	public int size() {
		return networks.size();
	}

	/**
	 * NetworkListから指定されたindexにあるNetworkを返します。
	 * @param index インデックス
	 * @return　Network
	 */
	public Network get(int index) {
		return (Network) networks.get(index);
	}

	/**
	 * 指定したNetworkをNetworkListに追加します。
	 * @param nt Network
	 * @return true :追加された、false :追加されなかった
	 */
	public boolean add(Network nt) {
		return networks.add(nt);
	}

	/**
	 * NetworkListの指定した位置に、指定したNetworkを追加します。
	 * @param index インデックス
	 * @param nt Network
	 */
	public void add(int index, Network nt) {
		networks.add(index, nt);
	}

	/**
	 * NetworkListに指定したNetworkListのNetworkを追加します。
	 * @param list NetworkList
	 * @return true :1件以上追加された、false :追加されなかった
	 */
	public boolean addAll(NetworkList list) {
		boolean status = false;
		// Returns true if any add succeeded. ArrayList.add always returns true, so the result is
		// false only for an empty list. Passing this list to itself adds while iterating the same
		// ArrayList, which throws ConcurrentModificationException.
		for (Iterator itr = list.iterator(); itr.hasNext();) {
			Network nt = (Network) itr.next();
			boolean addStatus = add(nt);
			if (!status && addStatus) {
				status = true;
			}
		}
		return status;
	}

	/**
	 * NetworkList内の指定した位置のNetworkを削除します。
	 * @param index インデックス
	 * @return 削除されたNetwork
	 */
	public Network remove(int index) {
		return (Network) networks.remove(index);
	}

	/**
	 * NetworkList内の指定したNetworkを削除します。
	 * @param nt Network
	 * @return true :削除された、false :存在しなかった
	 */
	public boolean remove(Network nt) {
		// Network does not override equals, so remove and contains match only the same instance.
		return networks.remove(nt);
	}

	/**
	 * NetworkList内の全てのNetworkを削除します。
	 */
	public void clear() {
		networks.clear();
	}

	/**
	 * NetworkList内に指定したNetworkが存在するか調べます。
	 * @param nt Network
	 * @return true :存在する、false :存在しない
	 */
	public boolean contains(Network nt) {
		return networks.contains(nt);
	}

	/**
	 * NetworkListのIteratorを返します。
	 * @return Iterator
	 */
	public Iterator iterator() {
		return networks.iterator();
	}

	/**
	 * 複製されたNetworkListを返します。
	 * @return NetworkList
	 */
	@Override
	public Object clone() {
		// Shallow copy: the new list holds the same Network objects, so changing one shows in both
		// lists.
		NetworkList networkList = new NetworkList();

		for (Iterator itr = iterator(); itr.hasNext();) {
			Network nt = (Network) itr.next();
			networkList.add(nt);
		}
		return networkList;
	}

	/**
	 * Returns the live backing list, not a copy. Changes through it change this NetworkList.
	 */
	public Collection getCollection() {
		return this.networks;
	}

}
