package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_Clob;
import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_ContactName;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Date;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_NMRelatedList;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.DO_Dataset.DatasetType;
import com.miberex.daisho.core.interfaces.E_Contact_Gender_Type;
import com.miberex.daisho.core.interfaces.IDependentObjectProvider;
import com.miberex.daisho.core.prefs.contact.ContactsPreferenceStore;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds information for a contact.
 */

public class DO_Contact extends DO_DaishoObject implements IDependentObjectProvider
{

    boolean                            depDatasetsLoaded  = false;
    final List<DO_Dataset>             datasetsToStore    = new ArrayList<DO_Dataset>();
    final List<DO_Dataset>             datasetsToDelete   = new ArrayList<DO_Dataset>();
    final List<DO_Dataset>             datasets           = new ArrayList<DO_Dataset>();
    final List<IObjectTypeListener>    typeListeners      = new LinkedList<IObjectTypeListener>();
    
    
    /*
     * *****************************************************************************
     * Construction
     * *****************************************************************************
     */

    /**
     * The Constructor
     */

    public DO_Contact()
    {
        this(DO_Contact_Type.getInstance());
    }

    /**
     * Construct a contact from a custom type
     * 
     * @param objectType The type Object
     */
    public DO_Contact( DO_DaishoObjectType objectType )
    {
        super(objectType);
        setDefaultValues();
    }

    /*
     * *****************************************************************************
     * Accessor functions
     * *****************************************************************************
     */

    @Override
    protected void setDefaultValues()
    {
        String langCode=ContactsPreferenceStore.getInstance().getDefaultLanguage();
        // Falls back to "eng" when no default language is configured in the preferences.
        if(langCode==null)
            langCode="eng";
        
        // setLanguage clears the default flag on the attribute, so even a freshly built contact
        // has a non-default language.
        setLanguage(langCode);
    }
    
    /**
     * Returns a list of email addresses associated with this contact.
     * All datasets are searched and a merged list of all email addresses is returned.</br>
     * This list does not contain any duplicate entries
     * (which may occur after merging two datasets containing the same information)
     * @return The List
     */
    public List<DO_Email> getAssociatedEmailAddresses(){
        List<DO_Email> addressList = new ArrayList<DO_Email>();
        List<DO_Dataset> allDataSets = this.getAllDatasets();
        for ( DO_Dataset currentDS : allDataSets ){
            List<DO_Email> addressesPerDS=currentDS.getEmails();
            for ( DO_Email singleEmail : addressesPerDS ){
                // contains uses DO_Email.equals, so duplicates are detected by equality and the
                // first occurrence in dataset order is kept. The check is linear per insert.
                if (addressList.contains(singleEmail)==false){
                    addressList.add(singleEmail);
                }
            }
        }
        return addressList;
    }
    
    /**
     * Returns a list of SkypeIds associated with this contact.
     * All datasets are searched and a merged list of all SkypeIds is returned.</br>
     * This list does not contain any duplicate entries
     * (which may occur after merging two datasets containing the same information)
     * @return The List
     */
    public List<DO_SkypeId> getAssociatedSkypeIds(){
        List<DO_SkypeId> addressList = new ArrayList<DO_SkypeId>();
        try{
            List<DO_Dataset> allDataSets = this.getAllDatasets();
            for ( DO_Dataset currentDS : allDataSets ){
                List<DO_SkypeId> addressesPerDS=currentDS.getSkypeIds();
                for ( DO_SkypeId singleEmail : addressesPerDS ){
                    if (addressList.contains(singleEmail)==false){
                        addressList.add(singleEmail);
                    }
                }
            }
        }
        catch(NullPointerException npe){
        	//if something went wrong while retrieving SkypeId's of a dataset -> return an empty list
        	return new ArrayList<DO_SkypeId>();
        }
        return addressList;
    }
    
    /**
     * Retrieve the full name of the contact as a string
     * 
     * @return The full name as a string
     */

    public String getFullName()
    {
        DA_ContactName contactNameAttr = ( DA_ContactName ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME
            .def.getAttrID());
        return contactNameAttr.getFullName().get();
    }

    /**
     * Retrieve the first name of the contact. Note that any prefix (e.g. Prof.)
     * is <b>NOT</b> stored as part of the first name, but as part of the
     * aggregate title. To retrieve a full name including titles and prefixes
     * use {@link DO_Contact#getFullName}
     * 
     * @return The firstname of the contact
     */
    public String getFirstName()
    {
        DA_ContactName contactNameAttr = ( DA_ContactName ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME
            .def.getAttrID());
        return contactNameAttr.getFirstName().get();
    }

    /**
     * Set the property first name
     * 
     * @param firstName The new first name
     * @see DO_Contact#getFirstName
     */

    public void setFirstName( String firstName )
    {
        DA_ContactName contactNameAttr = ( DA_ContactName ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME
            .def.getAttrID());
        contactNameAttr.setFirstName(firstName);
        contactNameAttr.setDefault(false);
    }

    /**
     * Retrieve the middle name of the contact. Note that any prefix (e.g. Prof.)
     * is <b>NOT</b> stored as part of the middle name, but as part of the
     * aggregate title. To retrieve a full name including titles and prefixes
     * use {@link DO_Contact#getFullName}
     * 
     * @return The middle name of the contact
     */

    public String getMiddleName()
    {
        DA_ContactName contactNameAttr = ( DA_ContactName ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME
            .def.getAttrID());
        return contactNameAttr.getMiddleName().get();
    }

    /**
     * Set the middle name of the contact
     * 
     * @see DO_Contact#getMiddleName
     * @param middleName
     *            The new middle name of the contact
     */

    public void setMiddleName( String middleName )
    {
        DA_ContactName contactNameAttr = ( DA_ContactName ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME
            .def.getAttrID());
        contactNameAttr.setMiddleName(middleName);
        contactNameAttr.setDefault(false);
    }

    /**
     * Retrieve the last name of the contact
     * 
     * @return The last name of the contact
     */

    public String getLastName()
    {
        DA_ContactName contactNameAttr = ( DA_ContactName ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME
            .def.getAttrID());
        return contactNameAttr.getLastName().get();
    }

    /**
     * Set the property last name
     * 
     * @param lastName
     *            The new last name
     */

    public void setLastName( String lastName )
    {
        DA_ContactName contactNameAttr = ( DA_ContactName ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME
            .def.getAttrID());
        contactNameAttr.setLastName(lastName);
        contactNameAttr.setDefault(false);
    }

    /**
     * Retrieve a title which comes after the last name. The title may be
     * something like "PhD." but may also include any additions of division to
     * the name like "Senior" or "Junior".
     * 
     * @return The title after name
     */

    public String getTitleAfterName()
    {
        DA_ContactName contactNameAttr = ( DA_ContactName ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME
            .def.getAttrID());
        return contactNameAttr.getTitleAfterName().get();
    }
    
    
    /**
     * Set a title which comes after the last name. The title may be
     * something like "PhD." but may also include any additions of division to
     * the name like "Senior" or "Junior".
     * @param titleAfterName The new title after the name
     */

    public void setTitleAfterName( String titleAfterName )
    {
        DA_ContactName contactNameAttr = ( DA_ContactName ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME
            .def.getAttrID());
        contactNameAttr.setTitleAfterName(titleAfterName);
        contactNameAttr.setDefault(false);
    }
    
    /**
     * Retrieve the default business dataset's company
     * @return The company of the default business dataset or ""
     */
    public String getCompany(){
    	// This may create and queue a default business dataset if the contact has none, so it can
    	// still yield "" from a fresh, empty dataset.
    	DO_Dataset defdataset=getDefaultBusinessDataset();
    	if (defdataset!=null){
    		return defdataset.getCompany();
    	}
    	return "";
    }
    
    /**
     * Does nothing; the company is taken from the default business dataset
     * @param company Ignored
     */
    @Deprecated
    public void setCompany(String company)
    {
    	
    }
    
    /**
     * retrieve a title, which stands before the first name. The title may be
     * something like "Mrs." or "Prof."
     * @return The title before the name
     */

    public String getTitleBeforeName()
    {
        DA_ContactName contactNameAttr = ( DA_ContactName ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME
            .def.getAttrID());
        return contactNameAttr.getTitleBeforeName().get();
    }

    /**
     * sets a title, which stands before the first name. The title may be
     * something like "Mrs." or "Prof."
     * @param titleBeforeName The new title to hold before the contact name
     */
    public void setTitleBeforeName( String titleBeforeName )
    {
        DA_ContactName contactNameAttr = ( DA_ContactName ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME
            .def.getAttrID());
        contactNameAttr.setTitleBeforeName(titleBeforeName);
        contactNameAttr.setDefault(false);
    }

    /**
     * Retrieve the salutation of the contact
     * 
     * @return Salutation of the contact
     */

    public String getSalutation()
    {
        DA_String attr = ( DA_String ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.SALUTATION.def
            .getAttrID());
        return attr.get();
    }

    /**
     * Set the salutation of the contact
     * 
     * @see DO_Contact#getSalutation
     * @param salutation
     *            The new salutation to use with the contact
     */

    public void setSalutation( String salutation )
    {
        DA_String attr = ( DA_String ) attrList
            .get(DO_Contact_Type.E_DaishoContactAttr.SALUTATION.def.getAttrID());
        attr.set(salutation);
        attrList.set(DO_Contact_Type.E_DaishoContactAttr.SALUTATION.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    /**
     * Retrieve the greeting letters for use with the contact
     * 
     * @return The greeting letters for use with the contact
     */

    public String getGreetingLetters()
    {
        DA_String attr = ( DA_String ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.GREETING_LETTERS
            .def.getAttrID());
        return attr.get();
    }

    /**
     * Set the greeting letters for use with the contact
     * @param greetingLetters The new greeting letters to use with the contact
     */

    public void setGreetingLetters( String greetingLetters )
    {
        DA_String attr = ( DA_String ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.GREETING_LETTERS
            .def.getAttrID());
        attr.set(greetingLetters);
        attrList.set(DO_Contact_Type.E_DaishoContactAttr.GREETING_LETTERS.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    /**
     * Retrieve the greeting emails for use with the contact
     * 
     * @return The greeting emails for use with the contact
     */

    public String getGreetingEmails()
    {
        DA_String attr = ( DA_String ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.GREETING_EMAILS
            .def.getAttrID());
        return attr.get();
    }

    /**
     * Set the greeting emails for use with the contact
     * 
     * @param greetingEmails
     *            The new greeting emails to use with the contact
     */

    public void setGreetingEmails( String greetingEmails )
    {
        DA_String attr = ( DA_String ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.GREETING_EMAILS
            .def.getAttrID());
        attr.set(greetingEmails);
        attrList.set(DO_Contact_Type.E_DaishoContactAttr.GREETING_EMAILS.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    /**
     * Retrieve the way contact was addressed
     * 
     * @return The database code for addressing formally
     */

    public String getAddressingFormallyCode()
    {
        DA_CodestableFix attr = ( DA_CodestableFix ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.ADDRESS_FORMALLY
            .def.getAttrID());
        return attr.getKey();
    }

    /**
     * Set the way contact was addressed
     * 
     * @param code
     *            The new way contact was addressed
     */

    public void setAddressingFormally( String code )
    {
        DA_CodestableFix attr = ( DA_CodestableFix ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.ADDRESS_FORMALLY
            .def.getAttrID());
        attr.set(code);
    }

    /**
     * Retrieve the decoded Gender
     * 
     * @return The decoded Gender
     */
    public String getGenderDecode()
    {
        DA_CodestableFix attr = ( DA_CodestableFix ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.GENDER
            .def.getAttrID());
        return attr.getValue();
    }

    /**
     * Retrieve the gender of the object
     * 
     * @return The gender
     */

    public E_Contact_Gender_Type getGender()
    {
        DA_CodestableFix attr = ( DA_CodestableFix ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.GENDER
            .def.getAttrID());
        String code = attr.getKey();
        return E_Contact_Gender_Type.convert(code);
    }

    /**
     * Set the gender of the object. <code>null</code> sets the gender
     * to unknown
     * 
     * @param gender The new gender for the contact
     */

    public void setGender( E_Contact_Gender_Type gender )
    {
        DA_CodestableFix attr = ( DA_CodestableFix ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.GENDER
            .def.getAttrID());
        // null is mapped to UNKNOWN so the stored code is always a valid gender code.
        if ( gender == null) gender=E_Contact_Gender_Type.UNKNOWN;
        attr.set(gender.code().toString());
    }

    /**
     * Retrieve the language of the contact
     * 
     * @return The language code for the contact
     */

    public String getLanguage()
    {
        DA_CodestableFix attr = ( DA_CodestableFix ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.LANGUAGE
            .def.getAttrID());
        return attr.getKey();
    }

    /**
     * Retrieve the language of the contact as a decoded String
     * 
     * @return The decoded language of the contact
     */

    public String getLanguageDecode()
    {
        DA_CodestableFix attr = ( DA_CodestableFix ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.LANGUAGE
            .def.getAttrID());
        return attr.getValue();
    }
    
    /**
     * set the language of the contact
     * @param languageCode The new language code
     */
    public void setLanguage(String languageCode){
        DA_CodestableFix attr = ( DA_CodestableFix ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.LANGUAGE
                .def.getAttrID());
        attr.set(languageCode);
        attr.setDefault(false);
    }

    /**
     * Returns the date when the contact was first met
     * 
     * @return The date when first met or null
     */

    public Date getWhenFirstMet()
    {
        DA_Date attr = ( DA_Date ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.WHEN_FIRST_MET.def
            .getAttrID());
        return attr.getDate();
    }

    /**
     * Set the date the contact was first met.
     * 
     * @param whenFirstMet
     *            The new date at which the contact was first met. A null value
     *            clears the date
     */

    public void setWhenFirstMet( Date whenFirstMet )
    {
        DA_Date attr = ( DA_Date ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.WHEN_FIRST_MET.def
            .getAttrID());
        attr.set(whenFirstMet);
        attrList.set(DO_Contact_Type.E_DaishoContactAttr.WHEN_FIRST_MET.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    /**
     * Retrieve the string describing where the person was first met
     * 
     * @return The place where the person was first met
     */

    public String getWhereFirstMet()
    {
        DA_String attr = ( DA_String ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.WHERE_FIRST_MET
            .def.getAttrID());
        return attr.get();
    }

    /**
     * Set the place where the contact was first met
     * 
     * @param whereFirstMet
     *            The new string describing the place where the contact was first
     *            met
     */

    public void setWhereFirstMet( String whereFirstMet )
    {
        DA_String attr = ( DA_String ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.WHERE_FIRST_MET
            .def.getAttrID());
        attr.set(whereFirstMet);
        attrList.set(DO_Contact_Type.E_DaishoContactAttr.WHERE_FIRST_MET.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    /**
     * Retrieve a comment on the contact
     * 
     * @return Comment describing the contact
     */

    public String getComment()
    {
        DA_String attr = ( DA_String ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.COMMENT.def
            .getAttrID());
        return attr.get();
    }

    /**
     * Set the comment to describe the contact
     * 
     * @param comment
     *            The new comment on the contact
     */

    public void setComment( String comment )
    {
        DA_String attr = ( DA_String ) attrList.get(DO_Contact_Type.E_DaishoContactAttr.COMMENT.def
            .getAttrID());
        attr.set(comment);
        attrList.set(DO_Contact_Type.E_DaishoContactAttr.COMMENT.def.getAttrID(), attr);
        attr.setDefault(false);
    }
    
    /**
     * Retrieve a requested attribute from the contact
     * @param attrType The type of the attribute to fetch
     * @return The requested attribute
     */
    public DA_DaishoAttr getAttr(DO_Contact_Type.E_DaishoContactAttr attrType){
        return attrList.get(attrType.def.getAttrID());
    }
    
    /**
     * Set a attribute to this contact
     * @param attr The Attribute to set
     */
    public void setAttr(DA_DaishoAttr attr){
        attrList.set(attr.getAttrType().getAttrID(), attr);
        attr.setDefault(false);
    }

    /**
     * The contact counts as modified if any queued dataset is modified, if any deletion is
     * pending, or if its own attributes changed. Datasets that are loaded but not queued are not
     * inspected.
     */
    @Override
    public boolean isModified() {
        boolean ret=false;
        for(DO_Dataset ds: datasetsToStore){
            if (ds.isModified())
                return true;
        }
        if(!datasetsToDelete.isEmpty())
            ret=true;
        
        if (ret|| super.isModified())
            return true;
        
        return false;
    }
    
    /**
     * Retrieve the industry of the contact
     * @return The Codetable entry for industry
     */
    public DO_CodeTableVar getIndustry(){
        return (DO_CodeTableVar) ((DA_ForeignKey)(attrList.get(DO_Contact_Type.E_DaishoContactAttr.INDUSTRY.def.getAttrID()))).getObj();
    }
    
    /**
     * Return the description for the industry of this contact
     * @return The industry as a string or ""
     */
    public String getIndustryString(){
        DO_CodeTableVar var=getIndustry();
        if (var!=null)
            return var.getDescription();   
        
        return "";
    }
    
    /**
     * Set the industry of the contact to an entry of the industry codetable
     * @param daishoCodetable The new Codetable entry representing the industry
     */
    
    public void setIndustry(DO_CodeTableVar daishoCodetable){
        DA_ForeignKey attr=(DA_ForeignKey)(attrList.get(DO_Contact_Type.E_DaishoContactAttr.INDUSTRY.def.getAttrID()));
        if (daishoCodetable!=null){
            attr.set(daishoCodetable.getPrimaryKey());
            attr.setDefault(false);
        }
        else{
            // A null entry is stored as the placeholder key, which clears the reference rather
            // than leaving the old value in place.
            attr.set(PrimaryKey.PLACE_HOLDER);
            attr.setDefault(false);
        }
            
    }
    
    /**
     * Retrieve the level of the contact
     * @return Get the Level property
     */
    public DO_CodeTableVar getLevel(){
        return (DO_CodeTableVar) ((DA_ForeignKey)(attrList.get(DO_Contact_Type.E_DaishoContactAttr.LEVEL.def.getAttrID()))).getObj();
    }
    
    /**
     * Return the description for the level of this contact
     * @return The Level as a string or ""
     */
    public String getLevelString(){
        DO_CodeTableVar var=getLevel();
        if (var!=null)
            return var.getDescription();
        return "";
    }
    
    /**
     * Set the Level property 
     * @param daishoCodetable The entry for the level property
     */
    
    public void setLevel(DO_CodeTableVar daishoCodetable){
        DA_ForeignKey attr=(DA_ForeignKey)(attrList.get(DO_Contact_Type.E_DaishoContactAttr.LEVEL.def.getAttrID()));
        if (daishoCodetable!=null){
            attr.set(daishoCodetable.getPrimaryKey());
            attr.setDefault(false);
        }
        else{
            attr.set(PrimaryKey.PLACE_HOLDER);
            attr.setDefault(false);
        }
            
    }
    
    /**
     * Retrieve the area of work the contact is in
     * @return The Area Of Work property
     */
    public DO_CodeTableVar getAreaOfWork(){
        return (DO_CodeTableVar) ((DA_ForeignKey)(attrList.get(DO_Contact_Type.E_DaishoContactAttr.AREA_OF_WORK.def.getAttrID()))).getObj();
    }
    
    /**
     * Return the description for the area of work of this contact
     * @return The Area Of Work property as a string or ""
     */
    public String getAreaOfWorkString(){
        DO_CodeTableVar var=getAreaOfWork();
        if (var!=null)
            return var.getDescription();
        return "";
    }
    
    /**
     * Set the Area Of Work property to a decoded entry of the area of work table
     * @param daishoCodetable The new entry
     */
    
    public void setAreaOfWork(DO_CodeTableVar daishoCodetable){
        DA_ForeignKey attr=(DA_ForeignKey)(attrList.get(DO_Contact_Type.E_DaishoContactAttr.AREA_OF_WORK.def.getAttrID()));
        if (daishoCodetable!=null){
            attr.set(daishoCodetable.getPrimaryKey());
            attr.setDefault(false);
        }
        else{
            attr.set(PrimaryKey.PLACE_HOLDER);
            attr.setDefault(false);
        }
            
    }
    
    /**
     * Retrieve the history entries of this contact
     * @return A list of history entries of this contact
     */
    public List<DO_ContactsHistory> getHistory(){
        List<DO_DaishoObject> objects=((DA_RelatedList)(attrList.get(DO_Contact_Type.E_DaishoContactAttr.HISTORY.def.getAttrID()))).getObjects();
        List<DO_ContactsHistory> ret=new LinkedList<DO_ContactsHistory>();
        
        for (DO_DaishoObject obj : objects){
            ret.add((DO_ContactsHistory)obj);
        }
       
        return ret;
    }
    
    /**
     * Returns the birthdate of the contact, returns null if none has been set
     * @return The birthdate of the contact
     */
    public Date getBirthDate(){
        DA_Date attr=(DA_Date) attrList.get(DO_Contact_Type.E_DaishoContactAttr.BIRTHDATE.def.getAttrID());
        Date temp=attr.getDate();
        if (temp!=null)
            return (Date) temp.clone();
        else
            return null;
    }
    
    /**
     * This returns a GregorianCalendar set to the birth date of this contact.
     * 
     * @return The birthdate as a gregorian calendar with the timezone offset already applied. Null if no birthdate is set.
     */
    public GregorianCalendar getBirthDateGregorian(){
      Date bday = getBirthDate();
      if (bday != null){
        long time= bday.getTime();
        // getTimezoneOffset is in minutes, positive west of UTC, so it is converted to
        // milliseconds. For example, an offset of -60 gives -3,600,000 ms, which is subtracted and
        // so moves the time one hour later.
        long offset = bday.getTimezoneOffset()*60*1000;
        time-=offset;        
        GregorianCalendar date = new GregorianCalendar();
        date.setTimeInMillis(time);
        return date;
      }
    return null;
    }

    /**
     * Retrieves the shortened birthday
     * This is filled by every call of <code>setBirthDate</code> and holds the month
     * (zero-based) times 100 plus the day of month.
     * @return The integer on the form MMdd	
     */
    public Integer getBirthDate_MonthDay(){
        DA_Int attr=(DA_Int) attrList.get(DO_Contact_Type.E_DaishoContactAttr.BIRTHDATE_MONTHDAY.def.getAttrID());
        return attr.getInt();
    }
    
    /**
     * Set the birthdate of the contact, set <code>null</code> to remove the birthdate
     * @param birthDate The new birthdate of the contact
     */
    public void setBirthDate(Date birthDate){
        DA_Date attr=(DA_Date) attrList.get(DO_Contact_Type.E_DaishoContactAttr.BIRTHDATE.def.getAttrID());
        attr.set(birthDate);
        attr.setDefault(false);
        storeShortBirthday();
    }
    
    /**
     * Stores the value for the shortened birthday, i.e. the representation of MMdd
     * This function is called upon every set of the birth date and fills the appropriate
     * property.<br>
     * If no birthdate is set, the value is set to 0
     */
    public void storeShortBirthday(){
        
        Date date = getBirthDate();
        int value=0;
        if (date!=null){
            GregorianCalendar dtDate=new GregorianCalendar();
            dtDate.setTime(date);
            // Calendar months are zero-based, so the value is month*100 + day. For example, 15
            // March gives 2*100 + 15 = 215, and 1 January gives 0*100 + 1 = 1. An unset birthdate
            // stores 0, which never collides with a real date because the smallest real value is
            // 1.
            value=(dtDate.get(GregorianCalendar.MONTH)*100+dtDate.get(GregorianCalendar.DAY_OF_MONTH));
        }
        
        DA_Int attr=(DA_Int) attrList.get(DO_Contact_Type.E_DaishoContactAttr.BIRTHDATE_MONTHDAY.def.getAttrID());
        int oldValue=attr.getInt();
        // The attribute is written only when the value changes, so repeated calls with the same
        // date leave it untouched.
        if (value!=oldValue){
            attr.set(value);
        }
    }
    
    /**
     * Retrieve the boolean indicating if we should show the birthdate of the contact in calendar
     * @return <code>true</code> if we should show the birthdate of the contact in calendar, <code>false</code> otherwise
     */
    public boolean getShowBirthDateInCal(){
        DA_Boolean attr=(DA_Boolean) attrList.get(DO_Contact_Type.E_DaishoContactAttr.SHOW_BIRTHDAY_IN_CAL.def.getAttrID());
        return attr.getBoolean();
        
    }
    
    /**
     * Set the boolean indicating if we should show the birthdate of the contact in calendar
     * @param doShow The new value to use with the contact
     */
    public void setShowBirthDateInCal(boolean doShow){
        DA_Boolean attr=(DA_Boolean) attrList.get(DO_Contact_Type.E_DaishoContactAttr.SHOW_BIRTHDAY_IN_CAL.def.getAttrID());
        attr.set(doShow);
        attr.setDefault(false);
    }
    
    /**
     * Retrieve the date of the last event with this contact, relative to the owner of the database.
     * Returns null if the contact is the owner or no date was found.
     * @return The date of the last meeting with this contact
     */
    public GregorianCalendar getLastContactDate() {
        
        DO_Database_Owner owner = DH_Database_Owner_Handler.getInstance().getDBOwner();
        DO_Contact ownerContact = owner.getContact();
        return getLastContactDate(ownerContact);
    }
    
    /**
     * Retrieve the latest contact with a specific contact ( an owner of the database )
     * @param databaseOwner The database owner to find the contactslist for
     * @return The date at which the contact occured
     */
    public GregorianCalendar getLastContactDate(DO_Contact databaseOwner) {
        
        GregorianCalendar justBeforeDateTime=null;
        // No history lookup is made when there is no owner, or when this contact is the owner.
        // Database errors are printed and result in null.
        if(databaseOwner!=null && !databaseOwner.equals(this)){
            try {
                justBeforeDateTime=DH_ContactsHistory_Handler.getInstance().getLastContactDate(this);
            } catch (DaishoDB_Exception e) {
                e.printStackTrace();
            }
        }
        return justBeforeDateTime;
    }
    
    /**
     * Returns the personal comments of this contact
     * @return The personal comments
     */
    public String getPersonalComments(){
        DA_Clob attr=(DA_Clob) attrList.get(DO_Contact_Type.E_DaishoContactAttr.PERSONAL_COMMENTS.def.getAttrID());
        return attr.get();
    }
    
    /**
     * Sets the personal comments to a new value.
     * @param personalComments The new personal comments
     */
    public void setPersonalComments(String personalComments){
        DA_Clob attr=(DA_Clob) attrList.get(DO_Contact_Type.E_DaishoContactAttr.PERSONAL_COMMENTS.def.getAttrID());
        attr.set(personalComments);
        attr.setDefault(false);
    }
    
    /**
     * Returns the status of the isHTML property of the object
     * @return <code>true</code> if the isHTML property has been set on the contact, <code>false</code> otherwise
     */
    public boolean getPersonalCommentsIsHtml(){
        DA_Boolean attr=(DA_Boolean) attrList.get(DO_Contact_Type.E_DaishoContactAttr.IS_HTML.def.getAttrID());
        return attr.getBoolean();
    }
    
    /**
     * Set the isHTML property property of the contact . 
     * @param isHtml The new IsHTML value
     */
    public void setPersonalCommentsIsHtml(boolean isHtml){
        DA_Boolean attr=(DA_Boolean) attrList.get(DO_Contact_Type.E_DaishoContactAttr.IS_HTML.def.getAttrID());
        attr.set(isHtml);
        attr.setDefault(false);
    }
    
    
    /*******************************************************************************
     * Meta functions
     * ****************************************************************************
     */

    
    /**
     * Fetches all actions associated with the current contact
     * @return List of actions
     */
    public List<DO_Action> getActions(){
        List<DO_Action> allActions	=	null;
        
        DA_DaishoAttr	da=getAttr(DO_Contact_Type.E_DaishoContactAttr.ACTIONS);
        DA_NMRelatedList 	relatedList=(DA_NMRelatedList) da;
        
        List<Pair<DO_Relationship, DO_DaishoObject>> 	list	=	relatedList.getObjectsInRelation();
    	
        allActions =	new ArrayList<DO_Action>(list.size());
        
        for(Pair<DO_Relationship, DO_DaishoObject> pair: list){
        	allActions.add((DO_Action)pair.getE2());
        }
        
        return	allActions;
    }
    
    /**
     * Find out when we have our next contact planned with this person.
     * This is relative to the database owner with the person,
     * who is currently logged in.
     * 
     * @return The date of the next meeting
     */
    
    public GregorianCalendar getNextContactDate(){
        DO_Contact owner = DH_Database_Owner_Handler.getInstance().getDBOwner().getContact();
        return getNextContactDate(owner);
    }
    /**
     * Retrieve the next contact with either the owner of the database or 
     * a certain contact.
     * @param databaseOwner The database owner which is the contact
     * @return The date at which the contact is planned
     */
    public GregorianCalendar getNextContactDate(DO_Contact databaseOwner){
        GregorianCalendar justAfterDateTime=null;
        // Same guard as getLastContactDate. The owner is used only for the guard; the lookup uses
        // only this contact.
        if(databaseOwner!=null && !databaseOwner.equals(this)){
            try {
                justAfterDateTime=DH_Action_Handler.getInstance().getNextContactDate(this);
            } catch (DaishoDB_Exception e) {
                e.printStackTrace();
            }
        }
        return justAfterDateTime;
    }
    
    /*
     * *****************************************************************************
     * Functions for storage
     * *****************************************************************************
     */

    public void store() throws DaishoDB_Exception
    {
        // The contact is stored before its datasets, and each dataset is linked to this contact
        // before it is stored. Deletions run after all stores, and both queues are then cleared,
        // so calling store a second time does nothing for the datasets.
        super.store();
        for(DO_Dataset ds:datasetsToStore){
            ds.setDaishoContact(this);
            ds.store();
            if (!datasets.contains(ds)){
                datasets.add(ds);
            }
        }
        datasetsToStore.clear();
        for(DO_Dataset ds:datasetsToDelete){
            ds.delete();
        }
        datasetsToDelete.clear();
        
    }
    
    @Override
    /**
     * Returns a copy of this contact with all properties and datasets copied
     * to the new contact
     */
    public Object copy()
    {
        return copy(false);
    }
    
    /**
     * Creates a copy of this contact, including all attributes and properties.<br>
     * The datasets are copied as well; you can specify whether to copy all the datasets
     * or only those which have their business field set.
     * @param eraseUnnecessaryData if yes, all datasets which are not of type business will be removed completely
     * @return The copied contact
     */
    public Object copy(boolean eraseUnnecessaryData){
    	// clearDatasets empties the copied lists so the copy does not share dataset instances with
    	// this contact. Every dataset is copied and queued for storing on the new contact, but
    	// depDatasetsLoaded is left as the copy took it.
    	DO_Contact newContact=(DO_Contact) super.copy();
    	newContact.clearDatasets();
    	for(DO_Dataset dataset:getAllDatasets()){
    	    //"body" of this loop is only executed for datasets which are business datasets
    	    //this means non-business-datasets are erased from this copy
    	    if (eraseUnnecessaryData==true&&dataset.isBusiness()==false)
    	        continue;
    	    
    	    DO_Dataset newDataset=(DO_Dataset) dataset.copy(eraseUnnecessaryData);
    	    newContact.addForStoring(newDataset, null);
    	}
    	return newContact;
    }
    
    /**
     * Creates a deep clone of this object
     * This includes all datasets, which are cloned using their clone methods.
     * @throws CloneNotSupportedException if any of the attributes cannot be cloned
     * @return The clone of this object
     */
    public Object clone() throws CloneNotSupportedException{
        // The new contact counts its datasets as loaded, so addForStoring does not load the stored
        // datasets again beside their clones.
        DO_Contact newContact=(DO_Contact) super.clone();
        newContact.depDatasetsLoaded=true;
        for(DO_Dataset dataset:getAllDatasets()){
            DO_Dataset newDataset=(DO_Dataset) dataset.clone();
            newContact.addForStoring(newDataset, null);
        }
        return newContact;
    }
    
    @Override
    public String getCompareString()
    {
        // Contacts are compared by last name only; contacts with the same last name compare equal
        // here.
        return getLastName();
    }
    
    /**
     * Deletes all information of this person
     */
    public void clearPersonInformation()
    {
        
        // Every field is reset to its empty or default value. Exceptions are printed and
        // swallowed, so a failure part-way leaves the fields before it cleared and the rest
        // unchanged.
        try {
            setTitleBeforeName("");
            setFirstName("");
            setMiddleName("");
            setLastName("");
            setTitleAfterName("");
            setWhenFirstMet(null);
            setWhereFirstMet("");
            setComment("");
            setSalutation("");
            setGreetingEmails("");
            setGreetingLetters("");
            // Clearing the birthdate also resets the stored month/day value to 0 through
            // storeShortBirthday.
            setBirthDate(null);
            setAddressingFormally(null);
            setGender(E_Contact_Gender_Type.UNKNOWN);
            setPersonalComments("");
            setPersonalCommentsIsHtml(false);
            setLanguage("eng");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Check if the birthday of this contact is on a specific day
     * @param day The date to check
     * @return <code>true</code> if the birthday of this contact is on the specified day, <code>false</code> otherwise
     */
    public boolean isBirthday(GregorianCalendar day){
        boolean ret=false;
        if (getBirthDate()!=null&&day!=null)
            ret= getBirthDate_MonthDay()==day.get(GregorianCalendar.MONTH)*100+day.get(GregorianCalendar.DAY_OF_MONTH);
        return ret;
    }
    
    /**
     * Check if the birthday of the contact falls within a certain date range
     * @param start_date The date to start searching
     * @param days The number of days to search for after the start_date
     * @return <code>true</code> if the birthday lies within the range, <code>false</code> otherwise
     */
    public boolean birthDayInRange(GregorianCalendar start_date, short days){
        // The start date is cloned so the caller's calendar is not moved. The check covers
        // start_date and the following days-1 days; days <= 0 always returns false.
        GregorianCalendar temp = (GregorianCalendar) start_date.clone();
        for (int i=0; i<days;i++){
            if(isBirthday(temp))
                return true;
            
            temp.add(GregorianCalendar.DAY_OF_YEAR, 1);
        }
        return false;
        
    }

    /**
     * Returns all groups with which the contact is associated, together with the relationships
     * @return List of relationship/group pairs
     */
    public List<Pair<DO_Relationship,DO_DaishoObject>> getGroups(){
    	DA_NMRelatedList attr=(DA_NMRelatedList) getAttr(DO_Contact_Type.E_DaishoContactAttr.CONTACT_GROUPS);
    	return	attr.getObjectsInRelation();	
    }   
    
    // *******************************************************************************************
    // *************************************      Dependent Objects    ***************************
    // *******************************************************************************************

    public void setModified(boolean value)
    {
        // Datasets are updated only if they are already loaded. Calling getAllDatasets before
        // loading would trigger a database load just to set a flag.
        super.setModified(value);
        if (depDatasetsLoaded)
        	for(DO_Dataset ds:getAllDatasets()){
        		ds.setModified(value);
        	}
    }
    
    @Override
    public String toString()
    {
        // Calls getFullName, so this depends on the contact name attribute being present.
        return getClass().getSimpleName()+": "+getFullName()+" ["+getPrimaryKey()+"]";
    }
    
    /**
     * Retrieves a list of all business datasets of this contact.
     * @return list of all business datasets of this contact
     */
    public List<DO_Dataset> getBusinessDatasets()
    {
        return getDatasets(DO_Dataset.DatasetType.BUSINESS);
    }
    
    /**
     * Retrieves a list of all private datasets of this contact.
     * @return list of all private datasets of this contact
     */
    public List<DO_Dataset> getPrivateDatasets()
    {
        return getDatasets(DO_Dataset.DatasetType.PRIVATE);
    }
    
    /**
     * Retrieves the default business dataset for this contact
     * 
     * If no dataset is marked as default, the first business dataset will be made default.
     * If no business dataset exists, a new one will be created.
     * 
     * @return The default business dataset for this contact.
     */
    public DO_Dataset getDefaultBusinessDataset()
    {
        return getDefaultDataset(DatasetType.BUSINESS);
    }
    
    /**
     * Retrieves the default private dataset for this contact
     * 
     * If no dataset is marked as default, the first private dataset will be made default.
     * If no private dataset exists, a new one will be created.
     * 
     * @return The default private dataset for this contact.
     */
    public DO_Dataset getDefaultPrivateDataset()
    {
        return getDefaultDataset(DatasetType.PRIVATE);
    }

    /**
     * Gets a new business dataset for this contact. Note that it is not stored,
     * but this will automatically be done when the contact is stored.
     * 
     * @return A new business dataset for this contact
     */
    public DO_Dataset getNewBusinessDataset()
    {
        return createDataset(DatasetType.BUSINESS);
    }

    /**
     * Gets a new private dataset for this contact. Note that it is not stored,
     * but this will automatically be done when the contact is stored.
     * 
     * @return A new private dataset for this contact
     */
    public DO_Dataset getNewPrivateDataset()
    {
        return createDataset(DatasetType.PRIVATE);
    }
    
    /**
     * Returns the first dataset of the type that is marked default. If none is marked, the first
     * one in load order is promoted and queued for storing. If the type has no datasets at all, a
     * new default dataset is created. Because of this, a plain getter such as getCompany can add a
     * dataset to datasetsToStore.
     */
    private DO_Dataset getDefaultDataset(DO_Dataset.DatasetType type)
    {
        List<DO_Dataset> datasets = getDatasets(type);
        if(datasets.isEmpty())
            return createDefaultDataset(type);

        for(DO_Dataset dataSet:datasets)
        {
            if (dataSet.isDefault())
                return dataSet;
        }
        
        // no default marked: make the first one the default
        DO_Dataset defaultSet = datasets.get(0);
        defaultSet.setDefault(true);
        addForStoring(defaultSet, null);
        return defaultSet;
    }
    
    private DO_Dataset createDefaultDataset(DatasetType type)
    {
        String name = type == DO_Dataset.DatasetType.BUSINESS ? Messages.getString("DO_Contact.2") //$NON-NLS-1$
            : Messages.getString("DO_Contact.3"); //$NON-NLS-1$
        DO_Dataset ds = createDataset(type);
        ds.setDefault(true);
        ds.setDatasetName(name);
        
        // Creating a default dataset is bookkeeping, not a user edit, so the modified flag is
        // reset. Once the datasets are loaded, setModified(false) also clears the flag on every
        // dataset, including the new one.
        setModified(false);
        return ds;
    }
    
    private DO_Dataset createDataset(DO_Dataset.DatasetType type)
    {
        String name = type == DO_Dataset.DatasetType.BUSINESS ? Messages.getString("DO_Contact.0") //$NON-NLS-1$
            : Messages.getString("DO_Contact.1"); //$NON-NLS-1$
        DO_Dataset ds = new DO_Dataset();
        ds.setDatasetType(type);
        ds.setDatasetName(name);
        addForStoring(ds, null);
        // Resets the contact's modified flag right after queueing the new dataset, so that
        // creating an empty dataset does not count as a change to the contact. isModified still
        // reports true once the dataset itself becomes modified, because it inspects
        // datasetsToStore.
        setModified(false);

        return ds;
    }
    
    private void clearDatasets()
    {
        datasets.clear();
        datasetsToDelete.clear();
        datasetsToStore.clear();
    }
    
    /**
     * Only DO_Dataset objects are accepted. The dataset always ends up in both datasets and
     * datasetsToStore, and it is removed from datasetsToDelete, so re-adding a dataset that was
     * just deleted cancels the deletion.
     */
    public void addForStoring( DO_DaishoObject obj, IObjectTypeListener source ){
        if ( obj instanceof DO_Dataset) {
            // ensureDependentObjectsAreLoaded
            loadDependentObjects();
            
            boolean modified = false;
            DO_Dataset dataset = ( DO_Dataset ) obj;
            // contains and indexOf use equals, so a different instance that is equal to a queued
            // one replaces it. The replacement moves to the end of the queue and is reported to
            // listeners as an update, not a creation.
            if ( datasetsToStore.contains(obj)){
                int index = datasetsToStore.indexOf(dataset);
                DO_Dataset dsOld = datasetsToStore.get(index);
                if ( dsOld != dataset ) {
                    datasetsToStore.remove(index);
                    datasetsToStore.add(dataset);
                }
            } else {
                datasetsToStore.add(dataset);
                modified = true;
            }
            
            if ( datasetsToDelete.contains(dataset)) {
                datasetsToDelete.remove(dataset);
            }
            
            if ( !datasets.contains(dataset)) {
                datasets.add(dataset);
            }
            
            // The listener that triggered the call (source) is skipped so it is not notified of
            // its own change. Every listener gets its own single-element list.
            for ( IObjectTypeListener listener : typeListeners ) {
                if ( listener != source ) {
                    ArrayList<DO_DaishoObject> list = new ArrayList<DO_DaishoObject>();
                    list.add(obj);
                    if ( modified ) {
                        listener.preStore_created(null, list);
                    } else {
                        listener.preStore_updated(null, list);
                    }
                }
            }
        } else {
            throw new IllegalArgumentException( "Only DO_Dataset objects may be added to a contact for storing" );
        }
    }
    
    /**
     * Removes the dataset from the pending and current lists. It is queued for a database delete
     * only if it already has a real primary key, because a dataset that was never stored has
     * nothing to delete.
     */
    public void deleteFromDependentObj( DO_DaishoObject obj, IObjectTypeListener source )
    {
        if ( obj instanceof DO_Dataset) {
            // ensureDependentObjectsAreLoaded
            loadDependentObjects();
            
            DO_Dataset dataset = ( DO_Dataset ) obj;
            if ( datasetsToStore.contains(dataset))
                datasetsToStore.remove(dataset);
            if ( datasets.contains(dataset))
                datasets.remove(dataset);
            if( !datasetsToDelete.contains(dataset) && !dataset.getPrimaryKey().isPlaceHolder())
                datasetsToDelete.add(dataset);
                
            for ( IObjectTypeListener listener : typeListeners ) {
                if ( listener != source ) {
                    // Listeners are told only that a deletion happened. Both arguments are null,
                    // so the deleted dataset is not passed on.
                    listener.preStore_deleted(null,null);
                }
            }
        } else {
            throw new IllegalArgumentException( "Only DO_Dataset objects may be deleted from the dependent objects" );
        }
    }
    
    private List<DO_Dataset> getDatasets(DatasetType type)
    {
        loadDependentObjects();
        
        ArrayList<DO_Dataset> datasets = new ArrayList<DO_Dataset>();
        
        for(DO_Dataset dataSet:this.datasets) {
            if (dataSet.getDatasetType() == type) 
                datasets.add(dataSet);
        }
        
        return datasets;
    }
    
    /**
     * retrieves a list of all datasets of this contact
     * <em>Note:</em> This list may be empty, even after a contact has been
     * stored. To make sure, that the list contains at least a default dataset
     * before storing a business and a private dataset, use <code>getAllDatasets(boolean)</code>
     * @return list of all datasets of this contact
     */
    public List<DO_Dataset> getAllDatasets(){
        loadDependentObjects();
        // A copy is returned so callers cannot change the internal list. Use addForStoring and
        // deleteFromDependentObj for changes.
        return new ArrayList<DO_Dataset>(datasets);
    }
    
    /**
     * Retrieve all datasets and, if indicated, ensure, that at least one business and one private dataset is available
     * @param createDefaults Indicates, whether a default business and a default private dataset should be created, if none are available
     * @return List of datasets of that contact
     */
    public List<DO_Dataset> getAllDatasets(boolean createDefaults){
        // Creating the defaults may queue new datasets; they appear in the returned list but are
        // stored only when store is called.
        if (createDefaults){
            // force-create default datasets
            getDefaultBusinessDataset();
            getDefaultPrivateDataset();
        }
        
        return getAllDatasets();
    }
    
    /**
     * Loads the stored datasets once, on first access, and marks them unmodified so that loading
     * alone never makes the contact look changed. Every dataset accessor and mutator calls this
     * first.
     */
    private void loadDependentObjects()
    {
        if ( !depDatasetsLoaded ) {
            DH_Dataset_Handler datasetHandler = DH_Dataset_Handler.getInstance();
            
            List<DO_Dataset> datasets = datasetHandler.getDataSets(this);
            for (DO_Dataset ds:datasets ){
                ds.setModified(false);
                this.datasets.add(ds);
            }

            depDatasetsLoaded = true;
        }
    }
    
    public void addDepObjectTypeListener( IObjectTypeListener listener ) {
        // Null listeners are rejected because addForStoring and deleteFromDependentObj call every
        // registered listener without a null check.
        if ( listener == null )
            throw new IllegalArgumentException();
        typeListeners.add(listener);
    }

    public void removeDepObjectTypeListener( IObjectTypeListener listener ) {
        typeListeners.remove(listener);
        
    }

    /**
     * Updates all defaults of the object
     */
	public void updateDefaults() {
		List<DO_Dataset> datasets=getAllDatasets();
		for(DO_Dataset dataset:datasets){
			dataset.updateDefaults();
		}
		
	}

    
    
    
    
}
