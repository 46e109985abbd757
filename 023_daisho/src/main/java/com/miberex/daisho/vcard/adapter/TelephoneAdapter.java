package com.miberex.daisho.vcard.adapter;

import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.vcard.parameters.TypeV21;

import net.fortuna.ical4j.vcard.property.Telephone;

public class TelephoneAdapter extends PropertyAdapter{
	final Telephone tel;
	final String number;

	public TelephoneAdapter(final Telephone tel) {
		this.tel = tel;
		this.number = tel.getValue();
	}

	public String getTelephoneString() {
		return this.number;
	}

	public DO_Telephone toDO_Telephone() {
		final DO_Telephone doTelephone = DO_Telephone_Type.getInstance().createNewObj();
		doTelephone.setPersonalFormat(number);
		DO_Dataset.DatasetDetailType type = DO_Dataset.DatasetDetailType.PHONE;
		// Later checks override earlier ones, so FAX beats CELL. A TEL with both CELL and FAX
		// becomes FAX, one with only CELL becomes MOBILE, and one with neither stays PHONE.
		type = isCell() ? DO_Dataset.DatasetDetailType.MOBILE : type;
		type = isFax() ? DO_Dataset.DatasetDetailType.FAX : type;
		doTelephone.setTelephoneType(type);
		return doTelephone;
	}

	public boolean isCell() {
		return containsParameter(this.tel, TypeV21.CELL.getValue());
	}

	public boolean isFax() {
		return containsParameter(this.tel, TypeV21.FAX.getValue());
	}

	public boolean isHome() {
		return containsParameter(this.tel, TypeV21.HOME.getValue());
	}

	public boolean isWork() {
		return containsParameter(this.tel, TypeV21.WORK.getValue());
	}

	public boolean isCar() {
		return containsParameter(this.tel, "CAR");
	}

	public boolean isVoice() {
		return containsParameter(this.tel, TypeV21.VOICE.getValue());
	}

	public boolean isPref() {
		return containsParameter(this.tel, TypeV21.PREF.getValue());
	}
}
