/*
 * Lets the user pick a country from a fixed list and stores that country's two-letter code through
 * Client.updateDialupHabit. onCreate sizes the window, builds a vertical layout in code with a
 * header TextView above a ListView, and binds the list to the static array. The list shows every
 * entry in the order written, with no sorting or filtering. Moving the selection rewrites the
 * header text. Clicking an entry saves the code taken from that entry and closes the activity.
 */
package com.rallerio.globaltalk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ModifyCountry extends Activity {
	/**
	 * Each entry reads name(dialling code)-XX, and only the part after the last hyphen is used, so
	 * a name may itself contain hyphens, as in Guinea-Bissau. The first three entries repeat ones
	 * found later in alphabetical order, and both copies yield the same code.
	 */
	private static final String[] array = {"United States(1)-US",
		"China(86)-CN",
		"India(91)-IN",
        "Afghanistan(93)-AF",
        "Albania(355)-AL",
        "Algeria(213)-DZ",
        "American Samoa(1 684)-AS",
        "Andorra(376)-AD",
        "Angola(244)-AO",
        "Anguilla(1 264)-AI",
        "Antarctica(672)-AQ",
        "Antigua and Barbuda(1 268)-AG",
        "Argentina(54)-AR",
        "Armenia(374)-AM",
        "Aruba(297)-AW",
        "Australia(61)-AU",
        "Austria(43)-AT",
        "Azerbaijan(994)-AZ",
        "Bahamas(1 242)-BS",
        "Bahrain(973)-BH",
        "Bangladesh(880)-BD",
        "Barbados(1 246)-BB",
        "Belarus(375)-BY",
        "Belgium(32)-BE",
        "Belize(501)-BZ",
        "Benin(229)-BJ",
        "Bermuda(1 441)-BM",
        "Bhutan(975)-BT",
        "Bolivia(591)-BO",
        "Bosnia and Herzegovina(387)-BA",
        "Botswana(267)-BW",
        "Brazil(55)-BR",
        "British Virgin Islands(1 284)-VG",
        "Brunei(673)-BN",
        "Bulgaria(359)-BG",
        "Burkina Faso(226)-BF",
        "Burma (Myanmar)-(95)-MM",
        "Burundi(257)-BI",
        "Cambodia(855)-KH",
        "Cameroon(237)-CM",
        "Canada(1)-CA",
        "Cape Verde(238)-CV",
        "Cayman Islands(1 345)-KY",
        "Central African Republic(236)-CF",
        "Chad(235)-TD",
        "Chile(56)-CL",
        "China(86)-CN",
        "Christmas Island(61)-CX",
        "Cocos (Keeling)- Islands(61)-CC",
        "Colombia(57)-CO",
        "Comoros(269)-KM",
        "Republic of the Congo(242)-CG",
        "Democratic Republic of the Congo(243)-CD",
        "Cook Islands(682)-CK",
        "Costa Rica(506)-CR",
        "Croatia(385)-HR",
        "Cuba(53)-CU",
        "Cyprus(357)-CY",
        "Czech Republic(420)-CZ",
        "Denmark(45)-DK",
        "Djibouti(253)-DJ",
        "Dominica(1 767)-DM",
        "Dominican Republic(1 809)-DO",
        "Timor Leste(670)-TL",
        "Ecuador(593)-EC",
        "Egypt(20)-EG",
        "El Salvador(503)-SV",
        "Equatorial Guinea(240)-GQ",
        "Eritrea(291)-ER",
        "Estonia(372)-EE",
        "Ethiopia(251)-ET",
        "Falkland Islands(500)-FK",
        "Faroe Islands(298)-FO",
        "Fiji(679)-FJ",
        "Finland(358)-FI",
        "France(33)-FR",
        "French Polynesia(689)-PF",
        "Gabon(241)-GA",
        "Gambia(220)-GM",
        "Georgia(995)-GE",
        "Germany(49)-DE",
        "Ghana(233)-GH",
        "Gibraltar(350)-GI",
        "Greece(30)-GR",
        "Greenland(299)-GL",
        "Grenada(1 473)-GD",
        "Guam(1 671)-GU",
        "Guatemala(502)-GT",
        "Guinea(224)-GN",
        "Guinea-Bissau(245)-GW",
        "Guyana(592)-GY",
        "Haiti(509)-HT",
        "Honduras(504)-HN",
        "Hong Kong(852)-HK",
        "Hungary(36)-HU",
        "Iceland(354)-IS",
        "India(91)-IN",
        "Indonesia(62)-ID",
        "Iran(98)-IR",
        "Iraq(964)-IQ",
        "Ireland(353)-IE",
        "Isle of Man(44)-IM",
        "Israel(972)-IL",
        "Italy(39)-IT",
        "Ivory Coast(225)-CI",
        "Jamaica(1 876)-JM",
        "Japan(81)-JP",
        "Jordan(962)-JO",
        "Kazakhstan(7)-KZ",
        "Kenya(254)-KE",
        "Kiribati(686)-KI",
        "Kuwait(965)-KW",
        "Kyrgyzstan(996)-KG",
        "Laos(856)-LA",
        "Latvia(371)-LV",
        "Lebanon(961)-LB",
        "Lesotho(266)-LS",
        "Liberia(231)-LR",
        "Libya(218)-LY",
        "Liechtenstein(423)-LI",
        "Lithuania(370)-LT",
        "Luxembourg(352)-LU",
        "Macau(853)-MO",
        "Macedonia(389)-MK",
        "Madagascar(261)-MG",
        "Malawi(265)-MW",
        "Malaysia(60)-MY",
        "Maldives(960)-MV",
        "Mali(223)-ML",
        "Malta(356)-MT",
        "Marshall Islands(692)-MH",
        "Mauritania(222)-MR",
        "Mauritius(230)-MU",
        "Mayotte(262)-YT",
        "Mexico(52)-MX",
        "Micronesia(691)-FM",
        "Moldova(373)-MD",
        "Monaco(377)-MC",
        "Mongolia(976)-MN",
        "Montenegro(382)-ME",
        "Montserrat(1 664)-MS",
        "Morocco(212)-MA",
        "Mozambique(258)-MZ",
        "Namibia(264)-NA",
        "Nauru(674)-NR",
        "Nepal(977)-NP",
        "Netherlands(31)-NL",
        "Netherlands Antilles(599)-AN",
        "New Caledonia(687)-NC",
        "New Zealand(64)-NZ",
        "Nicaragua(505)-NI",
        "Niger(227)-NE",
        "Nigeria(234)-NG",
        "Niue(683)-NU",
        "Northern Mariana Islands(1 670)-MP",
        "North Korea(850)-KP",
        "Norway(47)-NO",
        "Oman(968)-OM",
        "Pakistan(92)-PK",
        "Palau(680)-PW",
        "Panama(507)-PA",
        "Papua New Guinea(675)-PG",
        "Paraguay(595)-PY",
        "Peru(51)-PE",
        "Philippines(63)-PH",
        "Pitcairn Islands(870)-PN",
        "Poland(48)-PL",
        "Portugal(351)-PT",
        "Puerto Rico(1)-PR",
        "Qatar(974)-QA",
        "Romania(40)-RO",
        "Russia(7)-RU",
        "Rwanda(250)-RW",
        "Saint Barthelemy(590)-BL",
        "Samoa(685)-WS",
        "San Marino(378)-SM",
        "Sao Tome and Principe(239)-ST",
        "Saudi Arabia(966)-SA",
        "Senegal(221)-SN",
        "Serbia(381)-RS",
        "Seychelles(248)-SC",
        "Sierra Leone(232)-SL",
        "Singapore(65)-SG",
        "Slovakia(421)-SK",
        "Slovenia(386)-SI",
        "Solomon Islands(677)-SB",
        "Somalia(252)-SO",
        "South Africa(27)-ZA",
        "South Korea(82)-KR",
        "Spain(34)-ES",
        "Sri Lanka(94)-LK",
        "Saint Helena(290)-SH",
        "Saint Kitts and Nevis(1 869)-KN",
        "Saint Lucia(1 758)-LC",
        "Saint Martin(1 599)-MF",
        "Saint Pierre and Miquelon(508)-PM",
        "Saint Vincent and the Grenadines(1 784)-VC",
        "Sudan(249)-SD",
        "Suriname(597)-SR",
        "Swaziland(268)-SZ",
        "Sweden(46)-SE",
        "Switzerland(41)-CH",
        "Syria(963)-SY",
        "Taiwan(886)-TW",
        "Tajikistan(992)-TJ",
        "Tanzania(255)-TZ",
        "Thailand(66)-TH",
        "Togo(228)-TG",
        "Tokelau(690)-TK",
        "Tonga(676)-TO",
        "Trinidad and Tobago(1 868)-TT",
        "Tunisia(216)-TN",
        "Turkey(90)-TR",
        "Turkmenistan(993)-TM",
        "Turks and Caicos Islands(1 649)-TC",
        "Tuvalu(688)-TV",
        "United Arab Emirates(971)-AE",
        "Uganda(256)-UG",
        "United Kingdom(44)-GB",
        "Ukraine(380)-UA",
        "Uruguay(598)-UY",
        "United States(1)-US",
        "Uzbekistan(998)-UZ",
        "Vanuatu(678)-VU",
        "Holy See (Vatican City)-(39)-VA",
        "Venezuela(58)-VE",
        "Vietnam(84)-VN",
        "US Virgin Islands(1 340)-VI",
        "Wallis and Futuna(681)-WF",
        "Yemen(967)-YE",
        "Zambia(260)-ZM",
        "Zimbabwe(263)-ZW" };
	
	/**
	 * Header row at the top of the layout; it is rewritten whenever the list selection moves.
	 */
	TextView myTextView;
	/**
	 * Built from the application context in onCreate and used here only to save the chosen code.
	 */
	Client client;
	ListView myListView;
	LinearLayout myLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Window w = getWindow();
		// Window features must be requested before any content is set, which is why this comes
		// ahead of super.onCreate and setContentView.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		setTitle(R.string.select_country);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_shop);
		
		WindowManager m = getWindowManager();
		// getDefaultDisplay and getWidth give the display width in pixels, which the next lines
		// scale.
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Width is 99% of the display width, truncated by the int cast; a 480-pixel display gives
		// 475.2, so 475.
		p.width = (int)(d.getWidth() * 0.99);
		// The changed attributes take effect only once they are written back to the window.
		getWindow().setAttributes(p);
		
		client = new Client(this.getApplicationContext());
		
		myLinearLayout = new LinearLayout(this);
		myLinearLayout.setOrientation(LinearLayout.VERTICAL);
		myLinearLayout.setBackgroundColor(Color.BLACK);
		myTextView = new TextView(this);
		// FILL_PARENT width with WRAP_CONTENT height keeps the header one text line tall across
		// the full width.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		myTextView.setText("   Area");
		myLinearLayout.addView(myTextView, lp1);
		
		myListView = new ListView(this);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		myLinearLayout.addView(myListView, lp2);
		
		// Replaces the R.layout.shop content set earlier with the layout built in code, so views
		// from that resource are no longer shown.
		setContentView(myLinearLayout);
		// This later call replaces the icon set above, so ic_setting_calls is the one that ends up
		// shown.
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_setting_calls);
		
		// With this constructor the row layout must be a single TextView, which ArrayAdapter fills
		// with each entry's text.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.modify_country, array);
		myListView.setAdapter(adapter);
		myListView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Fires when the highlighted row changes, as with a trackball or arrow keys
					// rather than a touch tap; the header gets a fixed prefix followed by the full
					// entry text.
					public void onItemSelected(AdapterView parent, View v,
							int position, long id) {
						myTextView.setText("\u0192\u201e\u2014\u00b0\u00b5\u0192\u00a0\u00ab" + parent.getSelectedItem().toString());
					}

					// Nothing to do when the selection clears, so the header keeps its last text.
					public void onNothingSelected(AdapterView parent) {
					}
				});
		
		myListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// position indexes the adapter, which is backed by the array itself, so
			// array[position] is the entry that was clicked.
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id)
			{
				// The country code is the part after the last '-'
				String[] newCountry = array[position].split("-");
				// Worked case: Burma (Myanmar)-(95)-MM splits into three pieces and the last one,
				// MM, is saved; the dialling code in brackets is never stored.
				client.updateDialupHabit(newCountry[newCountry.length - 1]);
				Log.d ("ModifyCountry", "Change Country to " + newCountry[newCountry.length - 1]);
				// Finishing right after saving returns to whichever activity started this one; no
				// result is set.
				finish();
       }
    });

	}
}
