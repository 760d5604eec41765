package com.mad.ad;

import android.content.Context;
import android.location.Location;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This object is created through the {@link Builder} class and is used as a param in the {@link AdInterstitialView} class
 * 
 * @see Builder
 */
public final class AdRequest implements Serializable {

	/**
	 * These constants are the query parameter names sent to the server. Renaming one changes the
	 * request the server receives.
	 */
	private static final String CATEGORY_PRIMARY = "Category_primary";
	private static final String CATEGORY_SECONDARY = "Category_secondary";
	private static final String KEYWORDS = "keywords";
	private static final String AGE = "age";
	private static final String DOB = "dob";
	private static final String GENDER = "gen";
	private static final String INCOME = "income";
	private static final String ETHNICITY = "ethnicity";
	private static final String EDUCATION = "education";
	private static final String GENDER_SOUGHT = "gendersought";
	private static final String MARITAL_STATUS = "maritalstatus";
	private static final String QUERY_STRINGS = "qs";
	private static final String CITY = "city";
	private static final String GPS = "gps";
	private static final String REGION = "region";
	private static final String ZIP = "zip";
	private static final String JAVASCRIPT_ENABLED = "javascriptenabled";
	private static final String DEVICE_MODEL = "devicemodel";
	private static final String DEVICE_MAKE = "devicemake";
	private static final String AREA_CODE = "areacode";

	private String primaryCategory;
	private String secondaryCategory;
	private Set<String> keywords;
	private Date birthDay;
	private Integer age;
	private Gender gender;
	private Income income;
	private Education education;
	private Set<String> queryStrings;
	private transient Location location;
	private String region;
	private String city;
	private String zip;
	private String areaCode;
	private Boolean javascriptEnabled;
	private MaritalStatus maritalStatus;
	private GenderInterest genderInterest;
	private Ethnicity ethnicity;

	/**
	 * The Builder never sets this, so every request starts with location disabled. It must be
	 * enabled through setAllowLocation.
	 */
	private boolean allowLocation = false;

	/**
	 * Empty constructor.
	 * 
	 * @see {@link Builder} for an alternative way to create this object
	 * 
	 */
	AdRequest() {}

	/**
	 * The base url comes first, then each targeting parameter. Parameters whose value is null are
	 * passed as null; how appendParam treats them is decided by BaseRequest.
	 */
	public final String buildUrl(Context context, Dimension screenSize, String partnerId, String spaceId, int count, String adType, boolean testMode,
			boolean debugMode) {

		String baseUrl = BaseRequest.buildUrl(context, screenSize, partnerId, spaceId, count, adType, testMode, debugMode);

		StringBuilder sb = new StringBuilder(baseUrl);

		String gps = null;
		if (this.location != null) {
			// The value is latitude and longitude joined by a comma, e.g. 52.52 and 13.40 give
			// "52.52,13.4", using Java's default double formatting.
			gps = new StringBuilder().append(this.location.getLatitude()).append(",").append(this.location.getLongitude()).toString();
		}

		BaseRequest.appendParam(sb, AGE, age);
		BaseRequest.appendParam(sb, AREA_CODE, areaCode);
		BaseRequest.appendParam(sb, CITY, city);
		BaseRequest.appendParam(sb, GPS, gps);
		BaseRequest.appendParam(sb, JAVASCRIPT_ENABLED, javascriptEnabled);
		BaseRequest.appendParam(sb, CATEGORY_PRIMARY, primaryCategory);
		BaseRequest.appendParam(sb, CATEGORY_SECONDARY, secondaryCategory);
		BaseRequest.appendParam(sb, ZIP, zip);
		// Device make and model come from the platform on every request, whatever the caller sets.
		BaseRequest.appendParam(sb, DEVICE_MAKE, android.os.Build.MANUFACTURER);
		BaseRequest.appendParam(sb, DEVICE_MODEL, android.os.Build.MODEL);
		BaseRequest.appendParam(sb, REGION, region);

		// keywords
		if (keywords != null) {
			StringBuilder kwSb = new StringBuilder();
			// Commas go between items only, e.g. {a, b} gives "a,b". A comma inside a keyword is
			// not escaped.
			for (Iterator<String> iterator = keywords.iterator(); iterator.hasNext();) {
				String keyword = iterator.next();
				kwSb.append(keyword);
				if (iterator.hasNext()) {
					kwSb.append(",");
				}
			}
			BaseRequest.appendParam(sb, KEYWORDS, kwSb);
		}

		// query strings
		if (queryStrings != null) {
			StringBuilder qsSb = new StringBuilder();
			for (Iterator<String> iterator = queryStrings.iterator(); iterator.hasNext();) {
				String qs = iterator.next();
				qsSb.append(qs);
				if (iterator.hasNext()) {
					qsSb.append(",");
				}
				
			}
			BaseRequest.appendParam(sb, QUERY_STRINGS, qsSb);
		}

		// Enum values are sent as their short keys, never as constant names.
		if (education != null) {
			BaseRequest.appendParam(sb, EDUCATION, education.getKey());
		}

		if (ethnicity != null) {
			BaseRequest.appendParam(sb, ETHNICITY, ethnicity.getKey());
		}

		if (maritalStatus != null) {
			BaseRequest.appendParam(sb, MARITAL_STATUS, maritalStatus.getKey());
		}

		if (gender != null) {
			BaseRequest.appendParam(sb, GENDER, gender.getKey());
		}

		if (genderInterest != null) {
			BaseRequest.appendParam(sb, GENDER_SOUGHT, genderInterest.getKey());
		}
		if (income != null) {
			BaseRequest.appendParam(sb, INCOME, income.getKey());
		}

		if (birthDay != null) {
			// Formatted in the device's default time zone, e.g. 7 March 1990 gives "19900307". A
			// new formatter is made per call because SimpleDateFormat is not thread-safe.
			BaseRequest.appendParam(sb, DOB, new SimpleDateFormat("yyyyMMdd").format(birthDay));
		}

		return sb.toString();
	}

	/**
	 * Produces the same parameters, in the same order, as buildUrl, but appends them to a base url
	 * given by the caller.
	 */
	private StringBuilder appendParams(String baseUrl) {

		StringBuilder sb = new StringBuilder(baseUrl);

		String gps = null;
		if (this.location != null) {
			gps = new StringBuilder().append(this.location.getLatitude()).append(",").append(this.location.getLongitude()).toString();
		}

		BaseRequest.appendParam(sb, AGE, age);
		BaseRequest.appendParam(sb, AREA_CODE, areaCode);
		BaseRequest.appendParam(sb, CITY, city);
		BaseRequest.appendParam(sb, GPS, gps);
		BaseRequest.appendParam(sb, JAVASCRIPT_ENABLED, javascriptEnabled);
		BaseRequest.appendParam(sb, CATEGORY_PRIMARY, primaryCategory);
		BaseRequest.appendParam(sb, CATEGORY_SECONDARY, secondaryCategory);
		BaseRequest.appendParam(sb, ZIP, zip);
		BaseRequest.appendParam(sb, DEVICE_MAKE, android.os.Build.MANUFACTURER);
		BaseRequest.appendParam(sb, DEVICE_MODEL, android.os.Build.MODEL);
		BaseRequest.appendParam(sb, REGION, region);

		// keywords
		if (keywords != null) {
			StringBuilder kwSb = new StringBuilder();
			for (Iterator<String> iterator = keywords.iterator(); iterator.hasNext();) {
				String keyword = iterator.next();
				kwSb.append(keyword);
				if (iterator.hasNext()) {
					kwSb.append(",");
				}
			}
			BaseRequest.appendParam(sb, KEYWORDS, kwSb);
		}

		// query strings
		if (queryStrings != null) {
			StringBuilder qsSb = new StringBuilder();
			for (Iterator<String> iterator = queryStrings.iterator(); iterator.hasNext();) {
				String qs = iterator.next();
				qsSb.append(qs);
				if (iterator.hasNext()) {
					qsSb.append(",");
				}

			}
			BaseRequest.appendParam(sb, QUERY_STRINGS, qsSb);
		}

		if (education != null) {
			BaseRequest.appendParam(sb, EDUCATION, education.getKey());
		}

		if (ethnicity != null) {
			BaseRequest.appendParam(sb, ETHNICITY, ethnicity.getKey());
		}

		if (maritalStatus != null) {
			BaseRequest.appendParam(sb, MARITAL_STATUS, maritalStatus.getKey());
		}

		if (gender != null) {
			BaseRequest.appendParam(sb, GENDER, gender.getKey());
		}

		if (genderInterest != null) {
			BaseRequest.appendParam(sb, GENDER_SOUGHT, genderInterest.getKey());
		}
		if (income != null) {
			BaseRequest.appendParam(sb, INCOME, income.getKey());
		}

		if (birthDay != null) {
			BaseRequest.appendParam(sb, DOB, new SimpleDateFormat("yyyyMMdd").format(birthDay));
		}

		return sb;
	}

	/**
	 * Set the location sent with the request (null is ignored)
	 * 
	 * @param location
	 *            the new location
	 */
	public final void setLocation(Location location) {
		// Null never clears a location already set; there is no way to remove one through this
		// method.
		if (location != null) {
			this.location = location;
		}
	}

	/**
	 * see if this ad will have info for gps location
	 * 
	 * @return true if yes or false if not
	 */
	public final boolean isAllowLocation() {
		return this.allowLocation;
	}

	/**
	 * Set if this ad will have info for gps location
	 * 
	 * @param allowLocation
	 *            true if location info will be added to the ad request
	 */
	public final void setAllowLocation(boolean allowLocation) {
		this.allowLocation = allowLocation;
	}

	/**
	 * The Enum Education.
	 */
	public enum Education {
		SECONDARY_UNFINISHED, SECONDARY, UNIVERSITY, ADVANCED;

		private static final String LT_SECONDARY_KEY = "ltsecondary";
		private static final String SECONDARY_KEY = "secondary";
		private static final String UNIVERSITY_KEY = "university";
		private static final String ADVANCED_KEY = "advanced";

		private String getKey() {
			// The default covers SECONDARY_UNFINISHED. A new constant without its own case would
			// also be sent as "ltsecondary".
			String s = LT_SECONDARY_KEY;
			switch (this) {
				case SECONDARY:
					s = SECONDARY_KEY;
					break;
				case UNIVERSITY:
					s = UNIVERSITY_KEY;
					break;
				case ADVANCED:
					s = ADVANCED_KEY;
					break;
			}
			return s;
		}
	}

	/**
	 * The Enum Ethnicity.
	 */
	public enum Ethnicity {
		WHITE, MIDDLE_EASTERN, BLACK, LATINO, SOUTH_ASIAN, ORIENTAL, OTHER;

		private static final String WHITE_KEY = "white";
		private static final String MIDDLE_EASTERN_KEY = "middleeastern";
		private static final String BLACK_KEY = "black";
		private static final String LATINO_KEY = "latino";
		private static final String SOUTH_ASIAN_KEY = "southasian";
		private static final String ORIENTAL_KEY = "oriental";
		private static final String OTHER_KEY = "other";

		private String getKey() {
			// The default covers WHITE. A new constant without its own case would also be sent as
			// "white".
			String s = WHITE_KEY;
			switch (this) {
				case MIDDLE_EASTERN:
					s = MIDDLE_EASTERN_KEY;
					break;
				case BLACK:
					s = BLACK_KEY;
					break;
				case LATINO:
					s = LATINO_KEY;
					break;
				case SOUTH_ASIAN:
					s = SOUTH_ASIAN_KEY;
					break;
				case ORIENTAL:
					s = ORIENTAL_KEY;
					break;
				case OTHER:
					s = OTHER_KEY;
					break;
			}
			return s;
		}
	}

	/**
	 * The Enum Gender.
	 */
	public enum Gender {
		MALE, FEMALE, UNKNOWN;

		private static final String MALE_KEY = "m";
		private static final String FEMALE_KEY = "f";
		private static final String UNKNOWN_KEY = "u";

		private String getKey() {
			// UNKNOWN relies on this default.
			String s = UNKNOWN_KEY;
			switch (this) {
				case MALE:
					s = MALE_KEY;
					break;
				case FEMALE:
					s = FEMALE_KEY;
					break;
			}
			return s;
		}
	}

	/**
	 * The Enum GenderInterest.
	 */
	public enum GenderInterest {
		MALE, FEMALE, BOTH;

		private static final String MALE_KEY = "m";
		private static final String FEMALE_KEY = "f";
		private static final String BOTH_KEY = "b";

		private String getKey() {
			// BOTH relies on this default.
			String s = BOTH_KEY;
			switch (this) {
				case MALE:
					s = MALE_KEY;
					break;
				case FEMALE:
					s = FEMALE_KEY;
					break;
			}
			return s;
		}
	}

	/**
	 * The Enum Income.
	 */
	public enum Income {
		LESS_THAN_15, FROM_15_TO_25, FROM_25_TO_40, FROM_40_TO_60, FROM_60_TO_75, FROM_75_TO_100, MORE_THAN_100;

		private static final String LESS_THAN_15_KEY = "lt15";
		/**
		 * The keys do not mirror the names exactly: FROM_15_TO_25 is sent as "15to24" and
		 * FROM_25_TO_40 as "25to39". The server keys take precedence over the names.
		 */
		private static final String FROM_15_TO_25_KEY = "15to24";
		private static final String FROM_25_TO_40_KEY = "25to39";
		private static final String FROM_40_TO_60_KEY = "40to59";
		private static final String FROM_60_TO_75_KEY = "60to75";
		private static final String FROM_75_TO_100_KEY = "75to100";
		private static final String MORE_THAN_100_KEY = "mt100";

		private String getKey() {
			// The default covers LESS_THAN_15. A new constant without its own case would also be
			// sent as "lt15".
			String s = LESS_THAN_15_KEY;
			switch (this) {
				case FROM_15_TO_25:
					s = FROM_15_TO_25_KEY;
					break;
				case FROM_25_TO_40:
					s = FROM_25_TO_40_KEY;
					break;
				case FROM_40_TO_60:
					s = FROM_40_TO_60_KEY;
					break;
				case FROM_60_TO_75:
					s = FROM_60_TO_75_KEY;
					break;
				case FROM_75_TO_100:
					s = FROM_75_TO_100_KEY;
					break;
				case MORE_THAN_100:
					s = MORE_THAN_100_KEY;
					break;
			}
			return s;
		}
	}

	/**
	 * The Enum MaritalStatus.
	 */
	public enum MaritalStatus {
		SINGLE, MARRIED, DIVORCED;

		private static final String SINGLE_KEY = "s";
		/**
		 * "m" is also the MALE key in the gender enums. They are told apart only by parameter
		 * name.
		 */
		private static final String MARRIED_KEY = "m";
		private static final String DIVORCED_KEY = "d";

		private String getKey() {
			// The default covers SINGLE.
			String s = SINGLE_KEY;
			switch (this) {
				case MARRIED:
					s = MARRIED_KEY;
					break;
				case DIVORCED:
					s = DIVORCED_KEY;
					break;
			}
			return s;
		}
	}

	/**
	 * The Builder class is the way to create {@link AdRequest} objects
	 * 
	 */
	public static class Builder {

		private String primaryCategory;
		private String secondaryCategory;
		private Set<String> keywords;
		private Date birthDay;
		private Integer age;
		private Gender gender;
		private Income income;
		private Education education;
		private Set<String> queryStrings;
		private Location gps;
		private String region;
		private String city;
		private String zip;
		private String areaCode;
		private Boolean javascriptEnabled;
		private MaritalStatus maritalStatus;
		private GenderInterest genderInterest;
		private Ethnicity ethnicity;

		/**
		 * Sets the primary category of the app owner/developer. E.g News, Sports, etc.
		 * 
		 * @param primaryCategory
		 *            the primary category
		 * @return the builder
		 */
		public Builder setPrimaryCategory(String primaryCategory) {
			this.primaryCategory = primaryCategory;
			return this;
		}

		/**
		 * Sets the secondary category of the app owner/developer. E.g News, Sports, etc.
		 * 
		 * @param secodaryCategory
		 *            the secodary category
		 * @return the builder
		 */
		public Builder setSecodaryCategory(String secodaryCategory) {
			// The method name is spelled setSecodaryCategory. Renaming it would break existing
			// callers.
			this.secondaryCategory = secodaryCategory;
			return this;
		}

		/**
		 * Provide keywords to describe the app page/screen for this ad.
		 * 
		 * @param keywords
		 *            the keywords
		 * @return the builder
		 */
		public Builder setKeywords(Set<String> keywords) {
			// The set is stored by reference, not copied. Later changes to it, including
			// addKeyword, reach requests already built from this Builder.
			this.keywords = keywords;
			return this;
		}

		/**
		 * Adds a keyword.
		 * 
		 * @param keyWord
		 *            the key word
		 * @return the builder
		 */
		public Builder addKeyword(String keyWord) {
			// A set is created lazily on the first add. If setKeywords was called with a caller's
			// set, keywords are added to that set.
			if (this.keywords == null) {
				this.keywords = new HashSet<String>();
			}
			this.keywords.add(keyWord);
			return this;
		}

		/**
		 * Provide the target user's birth date.
		 * 
		 * @param birthDay
		 *            the birth day
		 * @return the builder
		 */
		public Builder setBirthDay(Date birthDay) {
			this.birthDay = birthDay;
			return this;
		}

		/**
		 * Set the gender of the user you would like to target.
		 * 
		 * @param gender
		 *            the gender
		 * @return the builder
		 */
		public Builder setGender(Gender gender) {
			this.gender = gender;
			return this;
		}

		/**
		 * Set the income range of the user you would like to target.
		 * 
		 * @param income
		 *            the income
		 * @return the builder
		 */
		public Builder setIncome(Income income) {
			this.income = income;
			return this;
		}

		/**
		 * Set the education level of the user you would like to target.
		 * 
		 * @param education
		 *            the education
		 * @return the builder
		 */
		public Builder setEducation(Education education) {
			this.education = education;
			return this;
		}

		/**
		 * Sets the query strings.
		 * 
		 * @param queryStrings
		 *            the query strings
		 * @return the builder
		 */
		@Deprecated
		public Builder setQueryStrings(Set<String> queryStrings) {
			// Stored by reference, like keywords.
			this.queryStrings = queryStrings;
			return this;
		}

		/**
		 * Adds the query string.
		 * 
		 * @param queryString
		 *            the query string
		 * @return the builder
		 */
		@Deprecated
		public Builder addQueryString(String queryString) {
			if (this.queryStrings == null) {
				this.queryStrings = new HashSet<String>();
			}
			this.queryStrings.add(queryString);
			return this;
		}

		/**
		 * Gps location of where the Ad will be requested for.
		 * 
		 * @param gps
		 *            the new gps
		 * @return the builder
		 */
		public Builder setGps(Location gps) {
			// Stored as the request's location. A later setLocation with a non-null value replaces
			// it.
			this.gps = gps;
			return this;
		}

		/**
		 * The Designated Market Area (DMA).
		 * 
		 * @param region
		 *            the region
		 * @return the builder
		 */
		public Builder setRegion(String region) {
			this.region = region;
			return this;
		}

		/**
		 * The City for the requested Ad.
		 * 
		 * @param city
		 *            the city
		 * @return the builder
		 */
		public Builder setCity(String city) {
			this.city = city;
			return this;
		}

		/**
		 * The Zip Code for the requested Ad.
		 * 
		 * @param zip
		 *            the zip
		 * @return the builder
		 */
		public Builder setZip(String zip) {
			this.zip = zip;
			return this;
		}

		/**
		 * The Area Code (Landline based) for the requested Ad.
		 * 
		 * @param areaCode
		 *            the area code
		 * @return the builder
		 */
		public Builder setAreaCode(String areaCode) {
			this.areaCode = areaCode;
			return this;
		}

		/**
		 * Is this device javascript enabled?.
		 * 
		 * @param javascriptEnabled
		 *            the javascript enabled
		 * @return the builder
		 */
		public Builder setJavascriptEnabled(Boolean javascriptEnabled) {
			this.javascriptEnabled = javascriptEnabled;
			return this;
		}

		/**
		 * Set the Marital status of the user you wish to target.
		 * 
		 * @param maritalStatus
		 *            the marital status
		 * @return the builder
		 */
		public Builder setMaritalStatus(MaritalStatus maritalStatus) {
			this.maritalStatus = maritalStatus;
			return this;
		}

		/**
		 * Set the gender you want to target.
		 * 
		 * @param genderInterest
		 *            the gender interest
		 * @return the builder
		 */
		public Builder setGenderInterest(GenderInterest genderInterest) {
			this.genderInterest = genderInterest;
			return this;
		}

		/**
		 * The age of the user you want to target.
		 * 
		 * @param age
		 *            the age
		 * @return the builder
		 */
		public Builder setAge(Integer age) {
			this.age = age;
			return this;
		}

		/**
		 * Set the ethnicity of the user you would like to target.
		 * 
		 * @param ethnicity
		 *            the ethnicity
		 * @return the builder
		 */
		public Builder setEthnicity(Ethnicity ethnicity) {
			this.ethnicity = ethnicity;
			return this;
		}

		/**
		 * Gets the {@link AdRequest}.
		 * 
		 * @return the request
		 */
		public AdRequest getRequest() {
			// Sets are shared with the Builder, not copied. allowLocation is not carried over and
			// stays false.
			AdRequest adRequest = new AdRequest();
			adRequest.age = this.age;
			adRequest.areaCode = this.areaCode;
			adRequest.birthDay = this.birthDay;
			adRequest.city = this.city;
			adRequest.education = this.education;
			adRequest.ethnicity = this.ethnicity;
			adRequest.gender = this.gender;
			adRequest.genderInterest = this.genderInterest;
			adRequest.location = this.gps;
			adRequest.income = this.income;
			adRequest.javascriptEnabled = this.javascriptEnabled;
			adRequest.keywords = this.keywords;
			adRequest.maritalStatus = this.maritalStatus;
			adRequest.primaryCategory = this.primaryCategory;
			adRequest.queryStrings = this.queryStrings;
			adRequest.region = this.region;
			adRequest.secondaryCategory = this.secondaryCategory;
			adRequest.zip = this.zip;
			return adRequest;
		}
	}
}
