/*
 * DAO for CooperatedKtAccount records keyed by String, adding a find that lists them.
 */
package jp.co.renviza.kt.database;

import java.util.List;

import jp.co.renviza.kt.bean.CooperatedKtAccount;

public interface CooperatedKtAccountDao extends Dao<CooperatedKtAccount, String> {
	List<? extends CooperatedKtAccount> find();
}
