package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Object type of a work environment (e.g. office or home): its network proxy settings, the email
 * accounts used in it and the contexts it applies to. One environment is the selected one.
 */
public class DO_WorkEnvironment_Type extends DO_DaishoObjectType {

	/**
	 * Attribute definitions of a work environment; getDefs hands them to initializeAttributes in
	 * declaration order.
	 */
	public enum E_DaishoWorkEnvironmentAttr {
		NAME(new DA_AttrDef(E_DA_AttrType.STRING, 101, "name", //$NON-NLS-1$
				"name of the work environment", "", 128)), //$NON-NLS-1$ //$NON-NLS-2$
		/** true for the work environment currently in use */
		IS_SELECTED(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 102, "is_selected", //$NON-NLS-1$
				"true if this is the current work environment", "")), //$NON-NLS-1$ //$NON-NLS-2$
		/** show only the emails of the accounts of this environment */
		RESTRICT_EMAILS(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 103, "restrict_emails", //$NON-NLS-1$
				"true if only the emails of its accounts are shown", "")), //$NON-NLS-1$ //$NON-NLS-2$
		USE_PROXY(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 104, "use_proxy", //$NON-NLS-1$
				"true if connections go through the proxies below", "")), //$NON-NLS-1$ //$NON-NLS-2$
		PROXY_ADDRESS(new DA_AttrDef(E_DA_AttrType.STRING, 105, "proxy_address", //$NON-NLS-1$
				"host of the HTTP proxy", "", 256)), //$NON-NLS-1$ //$NON-NLS-2$
		PROXY_PORT(new DA_AttrDef(E_DA_AttrType.INT, 106, "proxy_port", //$NON-NLS-1$
				"port of the HTTP proxy", "")), //$NON-NLS-1$ //$NON-NLS-2$
		SSL_PROXY_ADDRESS(new DA_AttrDef(E_DA_AttrType.STRING, 107, "ssl_proxy_address", //$NON-NLS-1$
				"host of the HTTPS proxy", "", 256)), //$NON-NLS-1$ //$NON-NLS-2$
		SSL_PROXY_PORT(new DA_AttrDef(E_DA_AttrType.INT, 108, "ssl_proxy_port", //$NON-NLS-1$
				"port of the HTTPS proxy", "")), //$NON-NLS-1$ //$NON-NLS-2$
		SOCKS_PROXY_ADDRESS(new DA_AttrDef(E_DA_AttrType.STRING, 109, "socks_proxy_address", //$NON-NLS-1$
				"host of the SOCKS proxy", "", 256)), //$NON-NLS-1$ //$NON-NLS-2$
		SOCKS_PROXY_PORT(new DA_AttrDef(E_DA_AttrType.INT, 110, "socks_proxy_port", //$NON-NLS-1$
				"port of the SOCKS proxy", "")), //$NON-NLS-1$ //$NON-NLS-2$
		IS_AUTHENTICATION(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 111, "is_authentication", //$NON-NLS-1$
				"true if the proxy needs a user name and password", "")), //$NON-NLS-1$ //$NON-NLS-2$
		PROXY_USER_NAME(new DA_AttrDef(E_DA_AttrType.STRING, 112, "proxy_user_name", //$NON-NLS-1$
				"user name for the proxy", "", 128)), //$NON-NLS-1$ //$NON-NLS-2$
		PROXY_PASSWORD(new DA_AttrDef(E_DA_AttrType.STRING, 113, "proxy_password", //$NON-NLS-1$
				"password for the proxy", "", 128)), //$NON-NLS-1$ //$NON-NLS-2$
		/** hosts reached without proxy, separated by '|' */
		NO_PROXY_FOR(new DA_AttrDef(E_DA_AttrType.STRING, 114, "no_proxy_for", //$NON-NLS-1$
				"hosts reached without proxy", "", 2048)), //$NON-NLS-1$ //$NON-NLS-2$
		/**
		 * CONTEXTS and EMAIL_ACCOUNTS are n:m lists read through their relationships, with the
		 * work environment on the LEFT part.
		 */
		CONTEXTS(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 115, "contexts", //$NON-NLS-1$
				"contexts for that work environment", "", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoRelationship.WORKENV_CONTEXT_RELATIONSHIP.def, E_RelationshipPart.LEFT)),
		EMAIL_ACCOUNTS(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 116, "email_accounts", //$NON-NLS-1$
				"email accounts used in that work environment", "", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoRelationship.WORKENV_MAIL_RELATIONSHIP.def, E_RelationshipPart.LEFT));

		public DA_AttrDef def;

		E_DaishoWorkEnvironmentAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Builds a new list on every call, in declaration order, so a caller changing it does not
		 * change the enum.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoWorkEnvironmentAttr attr : values())
				ret.add(attr.def);
			return ret;
		}
	}

	/**
	 * The attributes a list of work environments can be sorted by; only the name.
	 */
	public enum E_WorkEnvOrderables {
		WORKENV_NAME(new AttributeOrderableDef(E_DaishoWorkEnvironmentAttr.NAME.def));

		public final IOrderableDef def;

		private E_WorkEnvOrderables(IOrderableDef def) {
			this.def = def;
		}

		/**
		 * Builds a new array on every call, in declaration order.
		 */
		public static IOrderableDef[] getOrderableDefs() {
			E_WorkEnvOrderables[] values = values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i = 0; i < values.length; i++)
				ret[i] = values[i].def;
			return ret;
		}
	}

	/**
	 * Private, so getInstance is the only way to get one; the attributes and orderables are set up
	 * here once.
	 */
	private DO_WorkEnvironment_Type() {
		super(E_DaishoObjType.WORK_ENVIRONMENT.id);
		initializeAttributes(E_DaishoWorkEnvironmentAttr.getDefs(), E_WorkEnvOrderables.getOrderableDefs());
	}

	private static DO_WorkEnvironment_Type instance = null;

	/**
	 * Created on the first call and reused after that.
	 */
	public static DO_WorkEnvironment_Type getInstance() {
		if (instance == null)
			instance = new DO_WorkEnvironment_Type();
		return instance;
	}

	@Override
	public DO_WorkEnvironment createNewObj() {
		return new DO_WorkEnvironment(this);
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_WorkEnvironment_Handler.getInstance();
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public String getSQLTableName() {
		// Upper-cased with Locale.ENGLISH so the table name does not depend on the default locale,
		// where case rules can differ.
		return "work_environment".toUpperCase(Locale.ENGLISH); //$NON-NLS-1$
	}
}
