/*
 * Client keeps this app's account state and talks to the provisioning server through WebAPI. The
 * constructor loads cached values from the "client_info" preferences file. provision() either runs
 * the first-run "init" exchange or the later "provision" refresh, then writes one SIP account into
 * the CSipSimple database and copies the server's network-use flags into the default preferences.
 * replaceCalled and reformatNumber rewrite phone numbers in both directions, using the countryCode
 * prefix of the current dial_up_habit country. Most other methods wrap one WebAPI action each and
 * send the cached auth_user, auth_password and auth_client_id, which are null on an instance until
 * provision or the constructor has filled them.
 */
package com.rallerio.globaltalk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipProfile;
import com.csipsimple.db.DBAdapter;
import com.csipsimple.service.SipService;
import com.csipsimple.utils.PreferencesWrapper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class Client {
	/**
	 * Opened once in the constructor and kept for every later read and commit of cached account
	 * state.
	 */
	private SharedPreferences user;
	private static final String THIS_FILE = "Client";

	/**
	 * Context used for preferences, system services, service binding, starting activities and the
	 * account database.
	 */
	private Context c ;
	/**
	 * Read once from has_init in the constructor; provision picks the init path or the refresh
	 * path from it.
	 */
	public Boolean hasInit =false;
	public String auth_user;
	private String auth_password;
	public String auth_client_id;
	public String user_type;
	public String balance;
	private String modified;
	/**
	 * Two-letter country key into countryCode and countryName; a null or unknown key gives a null
	 * prefix, and both number-rewriting methods then return their input unchanged.
	 */
	public String dial_up_habit;
	/**
	 * Filled by collectClientInfo and netWorkLocation and sent as the parameters of the "init"
	 * call; entries from earlier calls stay until overwritten.
	 */
	public HashMap<String,String> clientInfo = new HashMap<String, String>();
	/**
	 * Replaced by getProducts for both "recharge" and "did" requests, and may be left null when
	 * the response has no products.
	 */
	public ArrayList<Shop.CatalogEntry> CATALOG;
	/**
	 * Replaced only by a "did" request in getProducts.
	 */
	public ArrayList<Shop.CatalogEntry> DID;
	public String did_number;
	public String did_plan;
	
	/**
	 * Set by updateBasicInfo only when its checkNotify argument is true.
	 */
	public ArrayList<Security.VerifiedPurchase> notifyOrders ;
	/**
	 * Loaded from init_helper, default true; the initHelper() method with the same name reads it
	 * to decide whether to open DialUpHabit.
	 */
	public Boolean initHelper = true;
	/**
	 * Written by didPurchase and feedback only when their call fails; a later success does not
	 * clear it.
	 */
	public String apiResponseError;
	
	/**
	 * Proxy set by restartServiceConnection once the bind completes; provision sets it back to
	 * null when the refresh ends.
	 */
	private ISipService sipService = null;
	
	/**
	 * Same keys as countryCode; each value is a display label with the calling code in
	 * parentheses. collectClientInfo also uses the key set to check the locale country.
	 */
	public HashMap<String,String> countryName = new HashMap<String,String>(){
		{
			put("AF", "Afghanistan(93)"); 
			put("AL", "Albania(355)"); 
			put("DZ", "Algeria(213)"); 
			put("AS", "American Samoa(1 684)"); 
			put("AD", "Andorra(376)"); 
			put("AO", "Angola(244)"); 
			put("AI", "Anguilla(1 264)"); 
			put("AQ", "Antarctica(672)"); 
			put("AG", "Antigua and Barbuda(1 268)"); 
			put("AR", "Argentina(54)"); 
			put("AM", "Armenia(374)"); 
			put("AW", "Aruba(297)"); 
			put("AU", "Australia(61)"); 
			put("AT", "Austria(43)"); 
			put("AZ", "Azerbaijan(994)"); 
			put("BS", "Bahamas(1 242)"); 
			put("BH", "Bahrain(973)"); 
			put("BD", "Bangladesh(880)"); 
			put("BB", "Barbados(1 246)"); 
			put("BY", "Belarus(375)"); 
			put("BE", "Belgium(32)"); 
			put("BZ", "Belize(501)"); 
			put("BJ", "Benin(229)"); 
			put("BM", "Bermuda(1 441)"); 
			put("BT", "Bhutan(975)"); 
			put("BO", "Bolivia(591)"); 
			put("BA", "Bosnia and Herzegovina(387)"); 
			put("BW", "Botswana(267)"); 
			put("BR", "Brazil(55)"); 
			put("VG", "British Virgin Islands(1 284)"); 
			put("BN", "Brunei(673)"); 
			put("BG", "Bulgaria(359)"); 
			put("BF", "Burkina Faso(226)"); 
			put("MM", "Burma (Myanmar)-(95)"); 
			put("BI", "Burundi(257)"); 
			put("KH", "Cambodia(855)"); 
			put("CM", "Cameroon(237)"); 
			put("CA", "Canada(1)"); 
			put("CV", "Cape Verde(238)"); 
			put("KY", "Cayman Islands(1 345)"); 
			put("CF", "Central African Republic(236)"); 
			put("TD", "Chad(235)"); 
			put("CL", "Chile(56)"); 
			put("CN", "China(86)"); 
			put("CX", "Christmas Island(61)"); 
			put("CC", "Cocos (Keeling)- Islands(61)"); 
			put("CO", "Colombia(57)"); 
			put("KM", "Comoros(269)"); 
			put("CG", "Republic of the Congo(242)"); 
			put("CD", "Democratic Republic of the Congo(243)"); 
			put("CK", "Cook Islands(682)"); 
			put("CR", "Costa Rica(506)"); 
			put("HR", "Croatia(385)"); 
			put("CU", "Cuba(53)"); 
			put("CY", "Cyprus(357)"); 
			put("CZ", "Czech Republic(420)"); 
			put("DK", "Denmark(45)"); 
			put("DJ", "Djibouti(253)"); 
			put("DM", "Dominica(1 767)"); 
			put("DO", "Dominican Republic(1 809)"); 
			put("TL", "Timor Leste(670)"); 
			put("EC", "Ecuador(593)"); 
			put("EG", "Egypt(20)"); 
			put("SV", "El Salvador(503)"); 
			put("GQ", "Equatorial Guinea(240)"); 
			put("ER", "Eritrea(291)"); 
			put("EE", "Estonia(372)"); 
			put("ET", "Ethiopia(251)"); 
			put("FK", "Falkland Islands(500)"); 
			put("FO", "Faroe Islands(298)"); 
			put("FJ", "Fiji(679)"); 
			put("FI", "Finland(358)"); 
			put("FR", "France(33)"); 
			put("PF", "French Polynesia(689)"); 
			put("GA", "Gabon(241)"); 
			put("GM", "Gambia(220)"); 
			put("GE", "Georgia(995)"); 
			put("DE", "Germany(49)"); 
			put("GH", "Ghana(233)"); 
			put("GI", "Gibraltar(350)"); 
			put("GR", "Greece(30)"); 
			put("GL", "Greenland(299)"); 
			put("GD", "Grenada(1 473)"); 
			put("GU", "Guam(1 671)"); 
			put("GT", "Guatemala(502)"); 
			put("GN", "Guinea(224)"); 
			put("GW", "Guinea-Bissau(245)"); 
			put("GY", "Guyana(592)"); 
			put("HT", "Haiti(509)"); 
			put("HN", "Honduras(504)"); 
			put("HK", "Hong Kong(852)"); 
			put("HU", "Hungary(36)"); 
			put("IS", "Iceland(354)"); 
			put("IN", "India(91)"); 
			put("ID", "Indonesia(62)"); 
			put("IR", "Iran(98)"); 
			put("IQ", "Iraq(964)"); 
			put("IE", "Ireland(353)"); 
			put("IM", "Isle of Man(44)"); 
			put("IL", "Israel(972)"); 
			put("IT", "Italy(39)"); 
			put("CI", "Ivory Coast(225)"); 
			put("JM", "Jamaica(1 876)"); 
			put("JP", "Japan(81)"); 
			put("JO", "Jordan(962)"); 
			put("KZ", "Kazakhstan(7)"); 
			put("KE", "Kenya(254)"); 
			put("KI", "Kiribati(686)"); 
			put("KW", "Kuwait(965)"); 
			put("KG", "Kyrgyzstan(996)"); 
			put("LA", "Laos(856)"); 
			put("LV", "Latvia(371)"); 
			put("LB", "Lebanon(961)"); 
			put("LS", "Lesotho(266)"); 
			put("LR", "Liberia(231)"); 
			put("LY", "Libya(218)"); 
			put("LI", "Liechtenstein(423)"); 
			put("LT", "Lithuania(370)"); 
			put("LU", "Luxembourg(352)"); 
			put("MO", "Macau(853)"); 
			put("MK", "Macedonia(389)"); 
			put("MG", "Madagascar(261)"); 
			put("MW", "Malawi(265)"); 
			put("MY", "Malaysia(60)"); 
			put("MV", "Maldives(960)"); 
			put("ML", "Mali(223)"); 
			put("MT", "Malta(356)"); 
			put("MH", "Marshall Islands(692)"); 
			put("MR", "Mauritania(222)"); 
			put("MU", "Mauritius(230)"); 
			put("YT", "Mayotte(262)"); 
			put("MX", "Mexico(52)"); 
			put("FM", "Micronesia(691)"); 
			put("MD", "Moldova(373)"); 
			put("MC", "Monaco(377)"); 
			put("MN", "Mongolia(976)"); 
			put("ME", "Montenegro(382)"); 
			put("MS", "Montserrat(1 664)"); 
			put("MA", "Morocco(212)"); 
			put("MZ", "Mozambique(258)"); 
			put("NA", "Namibia(264)"); 
			put("NR", "Nauru(674)"); 
			put("NP", "Nepal(977)"); 
			put("NL", "Netherlands(31)"); 
			put("AN", "Netherlands Antilles(599)"); 
			put("NC", "New Caledonia(687)"); 
			put("NZ", "New Zealand(64)"); 
			put("NI", "Nicaragua(505)"); 
			put("NE", "Niger(227)"); 
			put("NG", "Nigeria(234)"); 
			put("NU", "Niue(683)"); 
			put("MP", "Northern Mariana Islands(1 670)"); 
			put("KP", "North Korea(850)"); 
			put("NO", "Norway(47)"); 
			put("OM", "Oman(968)"); 
			put("PK", "Pakistan(92)"); 
			put("PW", "Palau(680)"); 
			put("PA", "Panama(507)"); 
			put("PG", "Papua New Guinea(675)"); 
			put("PY", "Paraguay(595)"); 
			put("PE", "Peru(51)"); 
			put("PH", "Philippines(63)"); 
			put("PN", "Pitcairn Islands(870)"); 
			put("PL", "Poland(48)"); 
			put("PT", "Portugal(351)"); 
			put("PR", "Puerto Rico(1)"); 
			put("QA", "Qatar(974)"); 
			put("RO", "Romania(40)"); 
			put("RU", "Russia(7)"); 
			put("RW", "Rwanda(250)"); 
			put("BL", "Saint Barthelemy(590)"); 
			put("WS", "Samoa(685)"); 
			put("SM", "San Marino(378)"); 
			put("ST", "Sao Tome and Principe(239)"); 
			put("SA", "Saudi Arabia(966)"); 
			put("SN", "Senegal(221)"); 
			put("RS", "Serbia(381)"); 
			put("SC", "Seychelles(248)"); 
			put("SL", "Sierra Leone(232)"); 
			put("SG", "Singapore(65)"); 
			put("SK", "Slovakia(421)"); 
			put("SI", "Slovenia(386)"); 
			put("SB", "Solomon Islands(677)"); 
			put("SO", "Somalia(252)"); 
			put("ZA", "South Africa(27)"); 
			put("KR", "South Korea(82)"); 
			put("ES", "Spain(34)"); 
			put("LK", "Sri Lanka(94)"); 
			put("SH", "Saint Helena(290)"); 
			put("KN", "Saint Kitts and Nevis(1 869)"); 
			put("LC", "Saint Lucia(1 758)"); 
			put("MF", "Saint Martin(1 599)"); 
			put("PM", "Saint Pierre and Miquelon(508)"); 
			put("VC", "Saint Vincent and the Grenadines(1 784)"); 
			put("SD", "Sudan(249)"); 
			put("SR", "Suriname(597)"); 
			put("SZ", "Swaziland(268)"); 
			put("SE", "Sweden(46)"); 
			put("CH", "Switzerland(41)"); 
			put("SY", "Syria(963)"); 
			put("TW", "Taiwan(886)"); 
			put("TJ", "Tajikistan(992)"); 
			put("TZ", "Tanzania(255)"); 
			put("TH", "Thailand(66)"); 
			put("TG", "Togo(228)"); 
			put("TK", "Tokelau(690)"); 
			put("TO", "Tonga(676)"); 
			put("TT", "Trinidad and Tobago(1 868)"); 
			put("TN", "Tunisia(216)"); 
			put("TR", "Turkey(90)"); 
			put("TM", "Turkmenistan(993)"); 
			put("TC", "Turks and Caicos Islands(1 649)"); 
			put("TV", "Tuvalu(688)"); 
			put("AE", "United Arab Emirates(971)"); 
			put("UG", "Uganda(256)"); 
			put("GB", "United Kingdom(44)"); 
			put("UA", "Ukraine(380)"); 
			put("UY", "Uruguay(598)"); 
			put("US", "United States(1)"); 
			put("UZ", "Uzbekistan(998)"); 
			put("VU", "Vanuatu(678)"); 
			put("VA", "Holy See (Vatican City)-(39)"); 
			put("VE", "Venezuela(58)"); 
			put("VN", "Vietnam(84)"); 
			put("VI", "US Virgin Islands(1 340)"); 
			put("WF", "Wallis and Futuna(681)"); 
			put("YE", "Yemen(967)"); 
			put("ZM", "Zambia(260)"); 
			put("ZW", "Zimbabwe(263)");
		}
	
	};
	/**
	 * Dialling prefix per country key. Most values are "011" followed by the calling code, for
	 * example GB is "01144"; the rest have no "011", such as "1", "1684" or "7". replaceCalled
	 * adds no prefix when the value starts with "1", and reformatNumber strips the value from the
	 * front of stored numbers.
	 */
	public HashMap<String,String> countryCode = new HashMap<String,String>(){
		{
			put("AF", "01193");
			put("AL", "011355");
			put("DZ", "011213");
			put("AS", "1684");
			put("AD", "011376");
			put("AO", "011244");
			put("AI", "1264");
			put("AQ", "011672");
			put("AG", "1268");
			put("AR", "01154");
			put("AM", "011374");
			put("AW", "011297");
			put("AU", "01161");
			put("AT", "01143");
			put("AZ", "011994");
			put("BS", "1242");
			put("BH", "011973");
			put("BD", "011880");
			put("BB", "1246");
			put("BY", "011375");
			put("BE", "01132");
			put("BZ", "011501");
			put("BJ", "011229");
			put("BM", "1441");
			put("BT", "011975");
			put("BO", "011591");
			put("BA", "011387");
			put("BW", "011267");
			put("BR", "01155");
			put("VG", "1284");
			put("BN", "011673");
			put("BG", "011359");
			put("BF", "011226");
			put("MM", "01195");
			put("BI", "011257");
			put("KH", "011855");
			put("CM", "011237");
			put("CA", "1");
			put("CV", "011238");
			put("KY", "1345");
			put("CF", "011236");
			put("TD", "011235");
			put("CL", "01156");
			put("CN", "01186");
			put("CX", "01161");
			put("CC", "01161");
			put("CO", "01157");
			put("KM", "011269");
			put("CG", "011242");
			put("CD", "011243");
			put("CK", "011682");
			put("CR", "011506");
			put("HR", "011385");
			put("CU", "01153");
			put("CY", "011357");
			put("CZ", "011420");
			put("DK", "01145");
			put("DJ", "011253");
			put("DM", "1767");
			put("DO", "1809");
			put("TL", "011670");
			put("EC", "011593");
			put("EG", "01120");
			put("SV", "011503");
			put("GQ", "011240");
			put("ER", "011291");
			put("EE", "011372");
			put("ET", "011251");
			put("FK", "011500");
			put("FO", "011298");
			put("FJ", "011679");
			put("FI", "011358");
			put("FR", "01133");
			put("PF", "011689");
			put("GA", "011241");
			put("GM", "011220");
			put("GE", "011995");
			put("DE", "01149");
			put("GH", "011233");
			put("GI", "011350");
			put("GR", "01130");
			put("GL", "011299");
			put("GD", "1473");
			put("GU", "1671");
			put("GT", "011502");
			put("GN", "011224");
			put("GW", "011245");
			put("GY", "011592");
			put("HT", "011509");
			put("HN", "011504");
			put("HK", "011852");
			put("HU", "01136");
			put("IS", "011354");
			put("IN", "01191");
			put("ID", "01162");
			put("IR", "01198");
			put("IQ", "011964");
			put("IE", "011353");
			put("IM", "01144");
			put("IL", "011972");
			put("IT", "01139");
			put("CI", "011225");
			put("JM", "1876");
			put("JP", "01181");
			put("JO", "011962");
			put("KZ", "7");
			put("KE", "011254");
			put("KI", "011686");
			put("KW", "011965");
			put("KG", "011996");
			put("LA", "011856");
			put("LV", "011371");
			put("LB", "011961");
			put("LS", "011266");
			put("LR", "011231");
			put("LY", "011218");
			put("LI", "011423");
			put("LT", "011370");
			put("LU", "011352");
			put("MO", "011853");
			put("MK", "011389");
			put("MG", "011261");
			put("MW", "011265");
			put("MY", "01160");
			put("MV", "011960");
			put("ML", "011223");
			put("MT", "011356");
			put("MH", "011692");
			put("MR", "011222");
			put("MU", "011230");
			put("YT", "011262");
			put("MX", "01152");
			put("FM", "011691");
			put("MD", "011373");
			put("MC", "011377");
			put("MN", "011976");
			put("ME", "011382");
			put("MS", "1664");
			put("MA", "011212");
			put("MZ", "011258");
			put("NA", "011264");
			put("NR", "011674");
			put("NP", "011977");
			put("NL", "01131");
			put("AN", "011599");
			put("NC", "011687");
			put("NZ", "01164");
			put("NI", "011505");
			put("NE", "011227");
			put("NG", "011234");
			put("NU", "011683");
			put("MP", "1670");
			put("KP", "011850");
			put("NO", "01147");
			put("OM", "011968");
			put("PK", "01192");
			put("PW", "011680");
			put("PA", "011507");
			put("PG", "011675");
			put("PY", "011595");
			put("PE", "01151");
			put("PH", "01163");
			put("PN", "011870");
			put("PL", "01148");
			put("PT", "011351");
			put("PR", "1");
			put("QA", "011974");
			put("RO", "01140");
			put("RU", "7");
			put("RW", "011250");
			put("BL", "011590");
			put("WS", "011685");
			put("SM", "011378");
			put("ST", "011239");
			put("SA", "011966");
			put("SN", "011221");
			put("RS", "011381");
			put("SC", "011248");
			put("SL", "011232");
			put("SG", "01165");
			put("SK", "011421");
			put("SI", "011386");
			put("SB", "011677");
			put("SO", "011252");
			put("ZA", "01127");
			put("KR", "01182");
			put("ES", "01134");
			put("LK", "01194");
			put("SH", "011290");
			put("KN", "1869");
			put("LC", "1758");
			put("MF", "1599");
			put("PM", "011508");
			put("VC", "1784");
			put("SD", "011249");
			put("SR", "011597");
			put("SZ", "011268");
			put("SE", "01146");
			put("CH", "01141");
			put("SY", "011963");
			put("TW", "011886");
			put("TJ", "011992");
			put("TZ", "011255");
			put("TH", "01166");
			put("TG", "011228");
			put("TK", "011690");
			put("TO", "011676");
			put("TT", "1868");
			put("TN", "011216");
			put("TR", "01190");
			put("TM", "011993");
			put("TC", "1649");
			put("TV", "011688");
			put("AE", "011971");
			put("UG", "011256");
			put("GB", "01144");
			put("UA", "011380");
			put("UY", "011598");
			put("US", "1");
			put("UZ", "011998");
			put("VU", "011678");
			put("VA", "01139");
			put("VE", "01158");
			put("VN", "01184");
			put("VI", "1340");
			put("WF", "011681");
			put("YE", "011967");
			put("ZM", "011260");
			put("ZW", "011263");

		}
	
	};
	/**
	 * The cached state is read only after a successful provision has set has_init. Before that,
	 * the auth fields and dial_up_habit stay null until provision succeeds on this instance, and
	 * until then the number rewriting passes numbers through unchanged. The profile fields stay
	 * null until updateBasicInfo succeeds.
	 */
	public Client(Context c){
		this.c = c;
		// provision, updateBasicInfo, updateDialupHabit and initHelper all write to this same file.
		user= c.getSharedPreferences("client_info",Context.MODE_PRIVATE);
		hasInit = user.getBoolean("has_init", false);
		if(hasInit) {
			auth_user = user.getString("auth_user", "");
			auth_password = user.getString("auth_password","");
			auth_client_id = user.getString("auth_client_id","");	
			// balance defaults to "0.00" when missing; the other strings default to empty.
			balance = user.getString("balance","0.00");
			user_type = user.getString("user_type", "");
			did_number = user.getString("did_number", "");
			modified= user.getString("modified","");
			dial_up_habit = user.getString("dial_up_habit", "");
			did_plan = user.getString("did_plan", "");
			// Defaults to true, so the dialling-habit screen is offered until initHelper() has
			// stored false.
			initHelper = user.getBoolean("init_helper", true);
			
		}

	}
	
	/**
	 * Rewrites a number for dialling. With habit GB (prefix "01144"), "07700900123" loses its
	 * leading 0 and becomes "011447700900123". "0049301234" becomes "01149301234", while
	 * "001234567890" becomes "1234567890". With habit US (prefix "1"), national numbers pass
	 * through unchanged.
	 */
	public String replaceCalled(String called) {
		Log.d(THIS_FILE,"called :"+called);
		String prefix = countryCode.get(dial_up_habit);
		int calledLength = called.length();
		// Numbers are returned as given when shorter than 5 characters, starting with "LOCAL" or
		// "011", or when no prefix is known. The length test comes first, so the substring(0,5)
		// and substring(0,3) calls stay within range.
		if(calledLength<5 || called.substring(0,5).equals("LOCAL") || called.substring(0,3).equals("011") || prefix == null) 
			; 
		else if(called.substring(0,2).equals("00")) {
			// After "00", a code starting with 1 is kept bare without "011", matching the "1"-form
			// entries of countryCode; any other code gets "011" in place of "00".
			if(called.substring(2,3).equals("1")) 
				called = called.substring(2);
			else 
				called = "011" + called.substring(2);
		}
		else {
			// Habits whose prefix starts with "1", such as US "1" or JM "1876", leave national
			// numbers untouched.
			if(prefix.substring(0,1).equals("1")) {}
			else{
				// A single leading 0 is dropped before the prefix is added, so "0..." and the bare
				// digits give the same result.
				if( called.substring(0,1).equals("0")) called = called.substring(1);
				called = prefix+called; 
			}
				
		}
		return called;
	}
	
	/**
	 * Reverses replaceCalled for display. With habit GB, "011447700900123" loses "01144" and
	 * becomes "7700900123". "01149301234" becomes "0049301234", and an 11-digit "12125550123"
	 * becomes "0012125550123". The checks run in order and only the first match applies.
	 */
	public String reformatNumber(String number) {
		String prefix = countryCode.get(dial_up_habit);
		int calledLength = number.length();
		
		// No known prefix for the habit, so the number is returned as given.
		if( prefix == null);
		else {
			int prefixLength = prefix.length();
			// Requiring a longer number keeps substring in range and leaves a number equal to the
			// bare prefix unchanged. With US prefix "1", this branch turns "12125550123" into
			// "2125550123" before the later "1" rule can apply.
			if( calledLength > prefixLength && number.substring(0,prefixLength).equals(prefix)) number = number.substring(prefixLength);
			else if ( calledLength > 3 && number.substring(0,3).equals("011")) number = "00"+number.substring(3);
			else if (calledLength == 11 && !prefix.substring(0,1).equals("1") && number.substring(0,1).equals("1")) number = "00" + number;
		}
		return number;
	}
	
	/**
	 * Opens DialUpHabit while the in-memory flag is true. Only the stored init_helper is set to
	 * false, and the field keeps its value, so a Client created later skips the screen.
	 */
	public void initHelper() {
		if(initHelper) {
			// The flag is committed before the activity starts, so the stored state is already
			// false when the screen opens.
			SharedPreferences.Editor edit = user.edit();
			edit.putBoolean("init_helper", false);
			edit.commit();
			Intent intent = new Intent(c,DialUpHabit.class);
			c.startActivity(intent);
		}
	}
	
	/**
	 * Returns the first account of type "com.google", or null when the device has none;
	 * collectClientInfo then sends an empty email.
	 */
	private static Account getAccount(AccountManager accountManager) { 
		Account[] accounts = accountManager.getAccountsByType("com.google"); 
		Account account; 
		if (accounts.length > 0) { 
			account = accounts[0]; 
		} else {
			account = null; 
		} 
		return account; 
	} 
	
	public void collectClientInfo() {
		// 获取手机信息
		TelephonyManager telMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		// When getDeviceId returns null, a random UUID with "SWT_" in front is used instead, and
		// each call makes a new one.
		String androidUid = telMgr.getDeviceId();
		if(androidUid == null) {
			String swtUUID = UUID.randomUUID().toString();
			androidUid = "SWT_"+swtUUID;
		}
		String phone_model = Build.MODEL;
		AccountManager accountManager = AccountManager.get(c); 

		Account account = getAccount(accountManager); 
		String gmail;
		if (account == null) { 
			gmail = "";
		} else { 
			gmail = account.name; 
		} 
		// The locale's country becomes the initial dial_up_habit; an empty or unlisted country, as
		// with a language-only locale, falls back to "US".
		String country_code = Locale.getDefault().getCountry();
		if(country_code == null || countryName.get(country_code)==null )
			country_code = "US";

		// Build.VERSION.SDK is the string form of the API level.
		String phone_SDK = Build.VERSION.SDK;
		String phone_release = Build.VERSION.RELEASE;
		
		String android_phone = "";
		String phone_sim = "";
		if (telMgr.getLine1Number() != null) {
			android_phone = telMgr.getLine1Number();
		}
		if (telMgr.getSimSerialNumber() != null  ) {
			phone_sim = telMgr.getSimSerialNumber();
		}
		else phone_sim = "UNKNOWN";
		String globalTalkVersion = "";
		
		PackageInfo pinfo = null;
		try {
			pinfo = c.getPackageManager()
					.getPackageInfo(c.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(THIS_FILE,
					"Impossible to find version of current package !!");
		}
		// pinfo stays null only when the lookup threw; software_version is then empty. versionName
		// 1.2 with versionCode 7 gives "1.2 r7".
		if (pinfo != null) {
			globalTalkVersion = pinfo.versionName + " r" + pinfo.versionCode;
		}
		
		clientInfo.put("dial_up_habit", country_code);
		clientInfo.put("unique_id", androidUid);
		clientInfo.put("model", phone_model);
		clientInfo.put("sdk", phone_SDK);
		clientInfo.put("phone_number", android_phone);
		clientInfo.put("sim_serial", phone_sim);
		clientInfo.put("email", gmail);
		clientInfo.put("software_version", globalTalkVersion);
		clientInfo.put("system_name", Build.ID + '-' + Build.VERSION.INCREMENTAL);
		clientInfo.put("system_version", phone_release);
		Log.d(THIS_FILE, "collectClientInfo-----android uid:" + androidUid+ "  phone:" + android_phone
					+ "  model:" + phone_model + "  sdk:" + phone_SDK
					+ "  release:" + phone_release +" email:" + gmail+"COUNTRY:"+country_code);
		// Location is added last; without a last known fix, clientInfo carries no longitude or
		// latitude keys.
		netWorkLocation();
	}
	
	
	/**
	 * Reads the cached network-provider fix and starts no new request; coordinates are stored as
	 * Double.toString strings.
	 */
	public void netWorkLocation(){
		
		LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		
		Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Log.d(THIS_FILE,"network location..");
		if(l!= null){ clientInfo.put("longitude", Double.toString(l.getLongitude()));
			clientInfo.put("latitude", Double.toString(l.getLatitude()));
		}
		else Log.w(THIS_FILE,"location is null!");
			
	}
	
	/**
	 * Returns false only when the web call fails. It returns true otherwise, including a refresh
	 * where the server reports no account change. On a first run it stores credentials, then
	 * registers the SIP account. On later runs it asks the bound SipService to restart only when
	 * the server sends new account data.
	 */
	public Boolean provision() {
		HashMap<String, String> returnData = new HashMap<String, String>();
		// firstRun decides whether "modified" is written again near the end; the init path has
		// already committed it.
		Boolean firstRun = false;
		if (!hasInit) {
			firstRun = true;

			// clientInfo must be filled before the WebAPI is built, because the map is passed in
			// as the "init" parameters.
			collectClientInfo();
			Log.d(THIS_FILE,"First Running , to get information from prov server.");
			WebAPI webApi = new WebAPI("init", clientInfo);
			if (webApi.result(c) == true) {
				SharedPreferences.Editor edit = user.edit();
                // Mark this information.
				edit.putString("dial_up_habit",clientInfo.get("dial_up_habit"));
				edit.putString("auth_user",webApi.get("ProvisionAuth", "auth_user"));
				edit.putString("auth_password",webApi.get("ProvisionAuth","auth_password"));
				edit.putString("auth_client_id",webApi.get("ProvisionAuth","auth_client_id"));

				// The SIP username, password, server and port are also kept in client_info, next
				// to the returnData copy used for registration below.
				edit.putString("username", webApi.get("Provision", "username"));
				edit.putString("password",webApi.get("Provision", "password"));
				edit.putString("sip_server",webApi.get("Provision", "sip_server"));
				edit.putString("sip_port",webApi.get("Provision", "sip_port"));
				edit.putString("modified",webApi.get("Provision","modified"));
				edit.putBoolean("has_init", true);
				edit.commit();
				// This instance goes on with the stored values. hasInit stays false, because
				// GlobalTalk reads it after this call to tell the first run.
				auth_user = user.getString("auth_user", "");
				auth_password = user.getString("auth_password","");
				auth_client_id = user.getString("auth_client_id","");
				modified = user.getString("modified","");
				dial_up_habit = user.getString("dial_up_habit", "");
			} else {
				// On failure nothing is written and has_init stays false, so the next provision
				// call repeats the full init.
				return false;
			}
		
			// The same response fills returnData. reg_timeout and every use_* key must be present,
			// because the registration block parses and compares them.
			returnData.put("username", webApi.get("Provision","username"));
			returnData.put("sip_server", webApi.get("Provision","sip_server"));
			returnData.put("sip_port", webApi.get("Provision","sip_port"));
			returnData.put("password", webApi.get("Provision","password"));
			returnData.put("reg_timeout", webApi.get("Provision","reg_timeout"));
			returnData.put("use_3g_in", webApi.get("Provision", "use_3g_in"));
			returnData.put("use_3g_out", webApi.get("Provision", "use_3g_out"));
			returnData.put("use_gprs_in", webApi.get("Provision", "use_gprs_in"));
			returnData.put("use_gprs_out", webApi.get("Provision","use_gprs_out"));
			returnData.put("use_edge_in", webApi.get("Provision", "use_edge_in"));
			returnData.put("use_edge_out", webApi.get("Provision", "use_edge_out"));
			returnData.put("use_wifi_in", webApi.get("Provision", "use_wifi_in"));
			returnData.put("use_wifi_out", webApi.get("Provision", "use_wifi_out"));
			returnData.put("use_other_in", webApi.get("Provision", "use_other_in"));
			returnData.put("use_other_out", webApi.get("Provision", "use_other_out"));
			returnData.put("modified", webApi.get("Provision", "modified"));

			
		} else {
			// 首先绑定到sip service，用于最后的同步。
			Intent serviceIntent = new Intent(c, SipService.class);
			try {
				// Flag 0 does not create the service; the connection comes only if SipService is
				// already running. The callback arrives asynchronously, so sipService can still be
				// null at the restart check below.
				c.bindService(serviceIntent, restartServiceConnection, 0);
			} catch (Exception e) {
			}
			// 服务绑定结束

			HashMap<String, String> authInfo = new HashMap<String, String>();
			// The refresh sends the cached credentials plus the stored "modified" value.
			authInfo.put("auth_user", auth_user);
			authInfo.put("auth_password", auth_password);
			authInfo.put("auth_client_id", auth_client_id);
			authInfo.put("modified", modified);
			
			WebAPI webApi = new WebAPI("provision", authInfo);
			// A failed refresh unbinds and returns false with stored state untouched.
			if(webApi.result(c)== false) {
				try {
					c.unbindService(restartServiceConnection);
				} catch (Exception e) {
				}
				return false;
			}
                   // serverside has updated the sip account configuration 
			else if (webApi.get("Provision", "id")!= null) {
				// Only a response with a Provision id fills returnData. Otherwise returnData stays
				// empty and the registration block at the end is skipped.
				returnData.put("username", webApi.get("Provision","username"));
				returnData.put("sip_server",webApi.get("Provision","sip_server"));
				returnData.put("sip_port",webApi.get("Provision","sip_port"));
				returnData.put("password",webApi.get("Provision","password"));
				returnData.put("reg_timeout", webApi.get("Provision","reg_timeout"));
				returnData.put("use_3g_in", webApi.get("Provision","use_3g_in"));
				returnData.put("use_3g_out",webApi.get("Provision","use_3g_out"));
				returnData.put("use_gprs_in",webApi.get("Provision","use_gprs_in"));
				returnData.put("use_gprs_out", webApi.get("Provision","use_gprs_out"));
				returnData.put("use_edge_in", webApi.get("Provision","use_edge_in"));
				returnData.put("use_edge_out", webApi.get("Provision","use_edge_out"));
				returnData.put("use_wifi_in", webApi.get("Provision", "use_wifi_in"));
				returnData.put("use_wifi_out", webApi.get("Provision", "use_wifi_out"));
				returnData.put("use_other_in", webApi.get("Provision","use_other_in"));
				returnData.put("use_other_out",webApi.get("Provision", "use_other_out"));
				returnData.put("modified", webApi.get("Provision", "modified"));

				// 服务同步开始
				if (sipService != null) {
					try {
						Log.i(THIS_FILE, "restart sip");
						// Asks the running service to restart so it picks up the account rewritten
						// below.
						sipService.askThreadedRestart();
					} catch (RemoteException e) {
						Log.e(THIS_FILE, "Impossible to restart sip", e);
					}
				} else {
					Log.e(THIS_FILE, "sipServer is null");
				}
			}

			// 服务同步结束
			sipService = null;
			if (restartServiceConnection != null) {
				try {
					c.unbindService(restartServiceConnection);
				} catch (Exception e) {
				}

			}
			
		}
			
		// Reached with data after a successful init, or after a refresh that carried a Provision
		// id.
		if(!returnData.isEmpty()) {
			if(!firstRun) {
				SharedPreferences.Editor edit = user.edit();
				// Only refreshes update "modified" here, so the next refresh sends the latest
				// value.
				edit.putString("modified", returnData.get("modified"));
				edit.commit();
			}
            // Register account.
			DBAdapter db = new DBAdapter(c);
			SipProfile swt = new SipProfile();
			synchronized (db) {
				db.open();
				db.removeAllAccounts();
				swt.id = 1997;
				swt.display_name = returnData.get("username");
				swt.wizard = "EXPERT";
				// For username u1, server s and port p this gives acc_id " <sip:u1@s>" with a
				// leading space and reg_uri "sip:s:p"; Uri.encode escapes reserved characters in
				// the username.
				swt.acc_id = " <sip:" + Uri.encode(returnData.get("username"))+ "@" + returnData.get("sip_server") + ">";
				swt.reg_uri = "sip:" + returnData.get("sip_server") + ":"+ returnData.get("sip_port");

				swt.realm = "*";
				swt.username = returnData.get("username");
				swt.data = returnData.get("password");
				swt.scheme = "Digest";
				swt.datatype = 0;
				swt.transport = 0;
				swt.proxies = null;
				// The later assignment wins, so the stored transport is 1.
				swt.transport = 1;
				swt.contact_rewrite_method = 1;
				// reg_timeout must be an integer string; Integer.parseInt throws
				// NumberFormatException for null or non-numeric text.
				swt.reg_timeout = Integer.parseInt(returnData.get("reg_timeout"));

				db.insertAccount(swt);
				db.close();
			}
			// register end
    		PreferencesWrapper prefsWrapper = new PreferencesWrapper(c);
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
    		SharedPreferences.Editor edit = prefs.edit();
    		// Defaults are reset and native dialer and call-log integration turned off only when
    		// hasAlreadySetup reports false.
    		if (!prefsWrapper.hasAlreadySetup()) {
    			prefsWrapper.resetAllDefaultValues();
    			prefsWrapper.setPreferenceBooleanValue("has_already_setup_service", true);
				edit.putBoolean("integrate_with_native_dialer",false);
				edit.putBoolean("integrate_with_native_calllogs",false);	
    		}
			// Each flag is true only when the server value equals "Y" ignoring case; a missing
			// value throws NullPointerException here.
			edit.putBoolean("use_3g_in",returnData.get("use_3g_in").equalsIgnoreCase("Y"));
			edit.putBoolean("use_3g_out",returnData.get("use_3g_out").equalsIgnoreCase("Y"));
			edit.putBoolean("use_gprs_in",returnData.get("use_gprs_in").equalsIgnoreCase("Y"));
			edit.putBoolean("use_gprs_out",returnData.get("use_gprs_out").equalsIgnoreCase("Y"));
			edit.putBoolean("use_edge_in",returnData.get("use_edge_in").equalsIgnoreCase("Y"));
			edit.putBoolean("use_edge_out",returnData.get("use_edge_out").equalsIgnoreCase("Y"));
			edit.putBoolean("use_wifi_in",returnData.get("use_wifi_in").equalsIgnoreCase("Y"));
			edit.putBoolean("use_wifi_out",returnData.get("use_wifi_out").equalsIgnoreCase("Y"));
			edit.putBoolean("use_other_in",returnData.get("use_other_in").equalsIgnoreCase("Y"));
			edit.putBoolean("use_other_out",returnData.get("use_other_out").equalsIgnoreCase("Y"));
			edit.commit();
			
			// has_already_setup is set only after the network flags are committed.
			if (!prefsWrapper.hasAlreadySetup()) {
				prefsWrapper.setPreferenceBooleanValue("has_already_setup", true);
			}
		}
		return true;
	}
	
	/**
	 * Sends the registration id with the cached credentials. result() is called once for the log
	 * and again for the return value, and this variant takes no Context, unlike provision.
	 */
	public Boolean gcmregister(String regId) {
		HashMap<String, String> authInfo = new HashMap<String, String>();
		authInfo.put("auth_user", auth_user);
		authInfo.put("auth_password", auth_password);
		authInfo.put("auth_client_id", auth_client_id);
		authInfo.put("regid", regId);
		Log.d(THIS_FILE,"KKKGCM-------------user:"+auth_user+",clientid:"+auth_client_id);
		WebAPI webApi = new WebAPI("gcmregister", authInfo);
		Log.d(THIS_FILE,"KKKGCM-------------result is:"+webApi.result());
		return webApi.result();
		
	}
	
	/**
	 * Returns the server balance as US currency text, so "12.5" becomes "$12.50", or null when the
	 * response has no balance. Neither the balance field nor the preferences change here.
	 * Non-numeric text throws NumberFormatException from parseDouble.
	 */
	public String getBalance() {
		HashMap<String, String> authInfo = new HashMap<String, String>();
		authInfo.put("auth_user", auth_user);
		authInfo.put("auth_password", auth_password);
		authInfo.put("auth_client_id", auth_client_id);
		authInfo.put("modified", modified);
		
		WebAPI webApi = new WebAPI("getBalance", authInfo);
		String returnBalance = webApi.get( "balance");
		if(returnBalance != null) {
			NumberFormat nt =  NumberFormat.getCurrencyInstance(Locale.US);
		    returnBalance = nt.format(Double.parseDouble(returnBalance));
		}
		return returnBalance;
	}
	
	/**
	 * Sends only the three credentials; the result is returned as given.
	 */
	public Boolean cancelDID() {
		HashMap<String, String> authInfo = new HashMap<String, String>();
		authInfo.put("auth_user", auth_user);
		authInfo.put("auth_password", auth_password);
		authInfo.put("auth_client_id", auth_client_id);
		WebAPI webApi = new WebAPI("cancelDID", authInfo);
		return webApi.result();
	}
	/**
	 * All four of balance, user_type, did_number and did_plan must be present, or the method
	 * returns false and changes nothing. On success each is set in the fields and committed, with
	 * balance formatted as in getBalance.
	 */
	public Boolean updateBasicInfo(Boolean checkNotify) {
		HashMap<String, String> authInfo = new HashMap<String, String>();
		authInfo.put("auth_user", auth_user);
		authInfo.put("auth_password", auth_password);
		authInfo.put("auth_client_id", auth_client_id);
		
		WebAPI webApi = new WebAPI("getBasicInfo", authInfo);
		String returnBalance = webApi.get( "balance");
		String returnUserType = webApi.get( "user_type");
		String returnDIDNumber = webApi.get( "did_number");
		String returnDIDPlan = webApi.get("did_plan");
		if(returnBalance == null || returnUserType== null || returnDIDNumber== null|| returnDIDPlan == null) return false;
		NumberFormat nt =  NumberFormat.getCurrencyInstance(Locale.US);
	    returnBalance = nt.format(Double.parseDouble(returnBalance));
	    balance = returnBalance;
	    user_type = returnUserType;
	    did_number = returnDIDNumber;
	    did_plan = returnDIDPlan;
		SharedPreferences.Editor edit = user.edit();
        edit.putString("balance", returnBalance);
        edit.putString("user_type", returnUserType);
        edit.putString("did_number", returnDIDNumber);
        edit.putString("did_plan",returnDIDPlan);
        edit.commit();
        // notifyOrders is read from the same getBasicInfo response and is not fetched separately.
        if(checkNotify) notifyOrders = webApi.getVerifyOrder();
		return true;
	}
	
	/**
	 * Stores any country key without checking it against countryCode; an unknown key makes both
	 * rewriting methods pass numbers through. Always returns true.
	 */
	public Boolean updateDialupHabit(String country) {
		dial_up_habit = country;
		SharedPreferences.Editor edit = user.edit();
        edit.putString("dial_up_habit", country);
        edit.commit();
        Log.d(THIS_FILE,"update dialup habit:"+country);
		return true;
	}

	/**
	 * Sends only product_type and no credentials. "recharge" needs a non-null CATALOG, while "did"
	 * needs both CATALOG and DID. Any other type returns false without assigning either list.
	 */
	public Boolean getProducts(String type) {
		
		HashMap<String, String> authInfo = new HashMap<String, String>();
		authInfo.put("product_type", type);

		WebAPI webApi = new WebAPI("getProducts", authInfo);
		if ("recharge".equals(type)) {
			CATALOG = webApi.getProducts();
			if (CATALOG != null )
				return true;
		} else if ("did".equals(type)) {
			
			CATALOG = webApi.getProducts();
			DID = webApi.getDIDNumber();
			if(CATALOG!= null && DID != null)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns true when the call succeeds; otherwise apiResponseError gets the server's error
	 * before false is returned.
	 */
	public Boolean didPurchase(String didNumber, String productId,String paymentMethod){
		HashMap<String, String> authInfo = new HashMap<String, String>();
		authInfo.put("auth_user", auth_user);
		authInfo.put("auth_password", auth_password);
		authInfo.put("auth_client_id", auth_client_id);
		authInfo.put("did_number", didNumber);
		authInfo.put("product_id", productId);
		authInfo.put("payment_method",paymentMethod);
		WebAPI webApi = new WebAPI("didPurchase", authInfo);
		if( webApi.result(c)) return true;
		apiResponseError = webApi.responseError;
		return false;
	}
	
	/**
	 * Reports the payload and response code to the server; the result is returned as given.
	 */
	public Boolean didPurchaseResponse(String developPayload,String responseCode){
		HashMap<String, String> authInfo = new HashMap<String, String>();
		authInfo.put("auth_user", auth_user);
		authInfo.put("auth_password", auth_password);
		authInfo.put("auth_client_id", auth_client_id);
		authInfo.put("develop_payload", developPayload);
		authInfo.put("response_code", responseCode);
		WebAPI webApi = new WebAPI("didPurchaseResponse", authInfo);
		return webApi.result();
	}
	
	/**
	 * Returns the verified orders from the "verifyOrder" call directly and does not store them in
	 * notifyOrders.
	 */
	public ArrayList<Security.VerifiedPurchase> getVerifyOrder(String signedData,String signature){
		HashMap<String, String> authInfo = new HashMap<String, String>();
		authInfo.put("auth_user", auth_user);
		authInfo.put("auth_password", auth_password);
		authInfo.put("auth_client_id", auth_client_id);
		authInfo.put("signed_data", signedData);
		authInfo.put("signature", signature);
		WebAPI webApi = new WebAPI("verifyOrder", authInfo);	
		return webApi.getVerifyOrder();
	}
	/**
	 * Same success and error handling as didPurchase, for the "feedback" action.
	 */
	public Boolean feedback(String contactEmail,String content){
		HashMap<String, String> authInfo = new HashMap<String, String>();
		authInfo.put("auth_user", auth_user);
		authInfo.put("auth_password", auth_password);
		authInfo.put("auth_client_id", auth_client_id);
		authInfo.put("contact_email", contactEmail);
		authInfo.put("content", content);
		WebAPI webApi = new WebAPI("feedback", authInfo);	
		if( webApi.result(c)) return true;
		apiResponseError = webApi.responseError;
		return false;
	}
	/**
	 * Only sets sipService; provision clears it after the restart attempt. A disconnect leaves the
	 * last proxy in the field.
	 */
	private ServiceConnection restartServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
		}

		public void onServiceConnected(ComponentName className,
				IBinder aService) {
			// asInterface wraps the binder in the ISipService proxy that provision uses for the
			// restart.
			sipService = ISipService.Stub.asInterface(aService);

		}
	};

}
