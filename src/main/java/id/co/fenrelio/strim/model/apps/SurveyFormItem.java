/*
 * Holds one survey form field as it comes from a survey definition: its identity, display label,
 * widget kind, position and input rules. The widget kind is one of the TYPE_ codes and the value
 * kind one of the DATA_TYPE_ codes; both are plain ints, so nothing stops other values. Options
 * start as null and exist only after setOptions, so both option lookups treat a null list as
 * having no options and return null.
 */
package id.co.fenrelio.strim.model.apps;

import java.util.ArrayList;

/**
 * Merupakan model dari komponen form
 *
 */
public class SurveyFormItem
{
	/**
	 * Widget kind codes kept in the type field; 0 means the kind is not set.
	 */
	public static final int TYPE_UNDEFINED = 0;
	public static final int TYPE_TEXTFIELD = 1;
	public static final int TYPE_COMBOBOX = 2;
	public static final int TYPE_RADIOBUTTON = 3;
	public static final int TYPE_TEXTAREA = 4;
	public static final int TYPE_TEXTHIDDEN = 5;
	public static final int TYPE_PHOTO = 6;
	public static final int TYPE_DATEPICKER = 7;
	public static final int TYPE_LONGITUDE = 8;
	public static final int TYPE_LATITUDE = 9;
	public static final int TYPE_BARCODE = 10;
	public static final int TYPE_SIGNATURE = 11;
	public static final int TYPE_TIMER = 12;
	public static final int TYPE_WSID = 13;
	
	/**
	 * Value kind codes kept in dataType; the constructor always starts a field at
	 * DATA_TYPE_UNDEFINED until setDataType is called.
	 */
	public static final int DATA_TYPE_UNDEFINED = 0;
	public static final int DATA_TYPE_STRING = 1;
	public static final int DATA_TYPE_INT = 2;
	public static final int DATA_TYPE_LONG = 3;
	public static final int DATA_TYPE_DOUBLE = 4;
	public static final int DATA_TYPE_DATE = 5;
	
	private long id;
	private long surveyId;
	private String name;
	private String label;
	private int type;
	private int sequenceOrder;
	private boolean isReadOnly;
	private boolean isMandatory;
	private int maxLength;
	private int dataType;
	/**
	 * Stays null unless setOptions is called, and getOptions then hands back the same list object,
	 * not a copy.
	 */
	private ArrayList<OptionItem> options;
	private String optionName;
	private String sla_Type;
	
	public String getSla_Type() {
		return sla_Type;
	}
	public void setSla_Type(String sla_Type) {
		this.sla_Type = sla_Type;
	}
	/**
	 * Membuat komponen form tanpa option, dengan maxLength 0
	 * dan tipe data DATA_TYPE_UNDEFINED.
	 */
	public SurveyFormItem(long id, long surveyId, String name, String label,
            int type, int sequenceOrder, boolean isReadOnly, boolean isMandatory, String sla_Type) {
	    super();
	    this.id = id;
	    this.surveyId = surveyId;
	    this.name = name;
	    this.label = label;
	    this.type = type;
	    this.sequenceOrder = sequenceOrder;
	    this.isReadOnly = isReadOnly;
	    this.isMandatory = isMandatory;
	    this.sla_Type = sla_Type;
	    this.maxLength = 0;
	    this.dataType = SurveyFormItem.DATA_TYPE_UNDEFINED;
	    this.optionName = null;
	    this.options = null;
    }
	
	/**
	 * Me-return OptionItem yang sesuai dengan position yang diberikan.
	 * @return null jika position di luar jumlah option.
	 */
	public OptionItem getOptionItemAt(int position) {
		if ( this.options != null ) {
			// Returns null for a position at or past the end: with 3 options, position 2 gives the
			// last one and position 3 gives null.
			if ( this.options.size() > position ) {
				return this.options.get(position);
			}
		}
		return null;
	}
	
	/**
	 * Me-return nilai option yang sesuai dengan label yang diberikan.
	 * @return null jika pada komponen form ini tidak terdapat option tersebut.
	 */
	public String getOptionValue(String label) {
		if ( this.options != null ) {
			for (OptionItem option : this.options) {
				// Labels are compared exactly and case-sensitively, and the first match in list
				// order wins when labels repeat.
				if ( option.getLabel().equals(label) ) {
					return option.getValue();
				}
			}
		}
		return null;
	}
	
	//getters dan setters
	public long getId() {
    	return id;
    }
	public void setId(long id) {
    	this.id = id;
    }
	public long getSurveyId() {
    	return surveyId;
    }
	public void setSurveyId(long surveyId) {
    	this.surveyId = surveyId;
    }
	public int getMaxLength() {
    	return maxLength;
    }
	public void setMaxLength(int maxLength) {
    	this.maxLength = maxLength;
    }
	public int getDataType() {
    	return dataType;
    }
	public void setDataType(int dataType) {
    	this.dataType = dataType;
    }
	public ArrayList<OptionItem> getOptions() {
    	return options;
    }
	public void setOptions(ArrayList<OptionItem> options) {
    	this.options = options;
    }
	public String getOptionName() {
    	return optionName;
    }
	public void setOptionName(String optionName) {
		// The argument must not be null because equals is called on it; an empty string is stored
		// as null, so getOptionName returns null for both unset and empty names.
		if ( optionName.equals("") )
			this.optionName = null;
		else 
			this.optionName = optionName;
    }
	public String getName() {
    	return name;
    }
	public String getLabel() {
    	return label;
    }
	public int getType() {
    	return type;
    }
	public int getSequenceOrder() {
    	return sequenceOrder;
    }
	public boolean isReadOnly() {
    	return isReadOnly;
    }
	public boolean isMandatory() {
    	return isMandatory;
    }
	
	
}
