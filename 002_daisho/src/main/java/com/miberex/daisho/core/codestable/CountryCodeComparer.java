/*
 * Holds a table of country entries, each a key, an '=' and then a country name with its dialling
 * prefix in parentheses, and pulls the prefix out of every entry in a pairwise pass. The
 * constructor does all the work. First it rewrites each element of codes in place so that only the
 * text after '=' remains. Then it walks every entry against every entry, calling getCountryCode on
 * the outer and on each inner element. main only constructs one instance: nothing is printed or
 * returned, and the extracted prefixes are not stored anywhere.
 */
package com.miberex.daisho.core.codestable;

/**
 * Has no state other than codes and exposes no public method besides main. All observable effects
 * happen inside the constructor, so creating an instance is the whole job. Each instance rewrites
 * only its own array, because the field initializer below builds a fresh array for every object.
 */
public class CountryCodeComparer {
    /**
     * Each literal has the form key, '=', country name, a space and the prefix in parentheses, for
     * example "Contact_Codestables.479=Aruba (+297)". The constructor removes the key part, so
     * only the array order matters afterwards and the key numbers play no part. getCountryCode
     * finds the first '(', so no country name may contain '(' before the prefix. One entry,
     * "Canada/United States(+1)", has no space before '('; this still parses because the search is
     * for '(' alone. The prefixes repeat: (+1) and (+7) each appear in two entries, so the
     * pairwise pass meets equal prefixes on different entries. The //$NON-NLS-1$ markers tell
     * Eclipse that these literals are not to be externalized.
     */
    String[] codes = { "Contact_Codestables.479=Aruba (+297)" //$NON-NLS-1$
                       , "Contact_Codestables.481=Afghanistan (+93)" //$NON-NLS-1$
                       , "Contact_Codestables.483=Angola (+244)" //$NON-NLS-1$
                       , "Contact_Codestables.485=Anguilla (+1264)" //$NON-NLS-1$
                       , "Contact_Codestables.487=Albania (+355)" //$NON-NLS-1$
                       , "Contact_Codestables.489=Andorra (+376)" //$NON-NLS-1$
                       , "Contact_Codestables.491=Netherlands Antilles (+599)" //$NON-NLS-1$
                       , "Contact_Codestables.493=United Arab Emirates (+971)" //$NON-NLS-1$
                       , "Contact_Codestables.495=Argentina (+54)" //$NON-NLS-1$
                       , "Contact_Codestables.497=Armenia (+374)" //$NON-NLS-1$
                       , "Contact_Codestables.499=American Samoa (+684)" //$NON-NLS-1$
                       , "Contact_Codestables.503=Antigua and Barbuda (+1268)" //$NON-NLS-1$
                       , "Contact_Codestables.505=Australia (+61)" //$NON-NLS-1$
                       , "Contact_Codestables.507=Austria (+43)" //$NON-NLS-1$
                       , "Contact_Codestables.509=Azerbaijan (+994)" //$NON-NLS-1$
                       , "Contact_Codestables.511=Burundi (+257)" //$NON-NLS-1$
                       , "Contact_Codestables.513=Belgium (+32)" //$NON-NLS-1$
                       , "Contact_Codestables.515=Benin (+229)" //$NON-NLS-1$
                       , "Contact_Codestables.517=Burkina Faso (+226)" //$NON-NLS-1$
                       , "Contact_Codestables.519=Bangladesh (+880)" //$NON-NLS-1$
                       , "Contact_Codestables.521=Bulgaria (+359)" //$NON-NLS-1$
                       , "Contact_Codestables.523=Bahrain (+973)" //$NON-NLS-1$
                       , "Contact_Codestables.525=Bahamas (+1242)" //$NON-NLS-1$
                       , "Contact_Codestables.527=Bosnia and Herzegovina (+387)" //$NON-NLS-1$
                       , "Contact_Codestables.529=Belarus (+375)" //$NON-NLS-1$
                       , "Contact_Codestables.531=Belize (+501)" //$NON-NLS-1$
                       , "Contact_Codestables.533=Bermuda (+1441)" //$NON-NLS-1$
                       , "Contact_Codestables.535=Bolivia (+591)" //$NON-NLS-1$
                       , "Contact_Codestables.537=Brazil (+55)" //$NON-NLS-1$
                       , "Contact_Codestables.539=Barbados (+1246)" //$NON-NLS-1$
                       , "Contact_Codestables.541=Brunei Darussalam (+673)" //$NON-NLS-1$
                       , "Contact_Codestables.543=Bhutan (+975)" //$NON-NLS-1$
                       , "Contact_Codestables.545=Botswana (+267)" //$NON-NLS-1$
                       , "Contact_Codestables.547=Central African Republic (+236)" //$NON-NLS-1$
                       , "Contact_Codestables.549=Canada/United States(+1)" //$NON-NLS-1$
                       , "Contact_Codestables.553=Switzerland (+41)" //$NON-NLS-1$
                       , "Contact_Codestables.555=Chile (+56)" //$NON-NLS-1$
                       , "Contact_Codestables.557=China (+86)" //$NON-NLS-1$
                       , "Contact_Codestables.559=C\u00f4te d'Ivoire (+225)" //$NON-NLS-1$
                       , "Contact_Codestables.561=Cameroon (+237)" //$NON-NLS-1$
                       , "Contact_Codestables.563=Congo, the Democratic Republic of the (+143)" //$NON-NLS-1$
                       , "Contact_Codestables.565=Congo (+242)" //$NON-NLS-1$
                       , "Contact_Codestables.567=Cook Islands (+682)" //$NON-NLS-1$
                       , "Contact_Codestables.569=Colombia (+57)" //$NON-NLS-1$
                       , "Contact_Codestables.571=Cape Verde (+238)" //$NON-NLS-1$
                       , "Contact_Codestables.573=Costa Rica (+506)" //$NON-NLS-1$
                       , "Contact_Codestables.575=Cuba (+53)" //$NON-NLS-1$
                       , "Contact_Codestables.577=Christmas Island (+618)" //$NON-NLS-1$
                       , "Contact_Codestables.579=Cayman Islands (+1345)" //$NON-NLS-1$
                       , "Contact_Codestables.581=Cyprus (+357)" //$NON-NLS-1$
                       , "Contact_Codestables.583=Czech Republic (+420)" //$NON-NLS-1$
                       , "Contact_Codestables.585=Germany (+49)" //$NON-NLS-1$
                       , "Contact_Codestables.587=Djibouti (+253)" //$NON-NLS-1$
                       , "Contact_Codestables.589=Dominica (+1767)" //$NON-NLS-1$
                       , "Contact_Codestables.591=Denmark (+45)" //$NON-NLS-1$
                       , "Contact_Codestables.593=Dominican Republic (+1809)" //$NON-NLS-1$
                       , "Contact_Codestables.595=Algeria (+213)" //$NON-NLS-1$
                       , "Contact_Codestables.597=Ecuador (+593)" //$NON-NLS-1$
                       , "Contact_Codestables.599=Egypt (+20)" //$NON-NLS-1$
                       , "Contact_Codestables.601=Eritrea (+291)" //$NON-NLS-1$
                       , "Contact_Codestables.605=Spain (+34)" //$NON-NLS-1$
                       , "Contact_Codestables.607=Estonia (+372)" //$NON-NLS-1$
                       , "Contact_Codestables.609=Ethiopia (+251)" //$NON-NLS-1$
                       , "Contact_Codestables.611=Finland (+358)" //$NON-NLS-1$
                       , "Contact_Codestables.613=Fiji (+679)" //$NON-NLS-1$
                       , "Contact_Codestables.615=Falkland Islands 'Malvinas' (+500)" //$NON-NLS-1$
                       , "Contact_Codestables.617=France (+33)" //$NON-NLS-1$
                       , "Contact_Codestables.619=Faroe Islands (+298)" //$NON-NLS-1$
                       , "Contact_Codestables.621=Micronesia, Federated States of (+691)" //$NON-NLS-1$
                       , "Contact_Codestables.623=Gabon (+241)" //$NON-NLS-1$
                       , "Contact_Codestables.625=United Kingdom (+44)" //$NON-NLS-1$
                       , "Contact_Codestables.629=Ghana (+233)" //$NON-NLS-1$
                       , "Contact_Codestables.631=Gibraltar (+350)" //$NON-NLS-1$
                       , "Contact_Codestables.633=Guinea (+224)" //$NON-NLS-1$
                       , "Contact_Codestables.635=Guadeloupe (+590)" //$NON-NLS-1$
                       , "Contact_Codestables.637=Gambia (+220)" //$NON-NLS-1$
                       , "Contact_Codestables.639=Guinea-Bissau (+245)" //$NON-NLS-1$
                       , "Contact_Codestables.641=Equatorial Guinea (+240)" //$NON-NLS-1$
                       , "Contact_Codestables.643=Greece (+30)" //$NON-NLS-1$
                       , "Contact_Codestables.645=Grenada (+1473)" //$NON-NLS-1$
                       , "Contact_Codestables.647=Greenland (+299)" //$NON-NLS-1$
                       , "Contact_Codestables.649=Guatemala (+502)" //$NON-NLS-1$
                       , "Contact_Codestables.651=French Guiana (+594)" //$NON-NLS-1$
                       , "Contact_Codestables.653=Guam (+1671)" //$NON-NLS-1$
                       , "Contact_Codestables.655=Guyana (+592)" //$NON-NLS-1$
                       , "Contact_Codestables.657=Hong Kong (+852)" //$NON-NLS-1$
                       , "Contact_Codestables.6=Honduras (+504)" //$NON-NLS-1$
                       , "Contact_Codestables.661=Croatia (+385)" //$NON-NLS-1$
                       , "Contact_Codestables.663=Haiti (+509)" //$NON-NLS-1$
                       , "Contact_Codestables.665=Hungary (+36)" //$NON-NLS-1$
                       , "Contact_Codestables.667=Indonesia (+62)" //$NON-NLS-1$
                       , "Contact_Codestables.671=India (+91)" //$NON-NLS-1$
                       , "Contact_Codestables.673=Ireland (+353)" //$NON-NLS-1$
                       , "Contact_Codestables.675=Iran, Islamic Republic of (+98)" //$NON-NLS-1$
                       , "Contact_Codestables.677=Iraq (+964)" //$NON-NLS-1$
                       , "Contact_Codestables.679=Iceland (+354)" //$NON-NLS-1$
                       , "Contact_Codestables.681=Israel (+972)" //$NON-NLS-1$
                       , "Contact_Codestables.683=Italy (+39)" //$NON-NLS-1$
                       , "Contact_Codestables.685=Jamaica (+1876)" //$NON-NLS-1$
                       , "Contact_Codestables.689=Jordan (+962)" //$NON-NLS-1$
                       , "Contact_Codestables.691=Japan (+81)" //$NON-NLS-1$
                       , "Contact_Codestables.693=Kazakhstan/Russian Federation (+7)" //$NON-NLS-1$
                       , "Contact_Codestables.695=Kenya (+254)" //$NON-NLS-1$
                       , "Contact_Codestables.697=Kyrgyzstan (+996)" //$NON-NLS-1$
                       , "Contact_Codestables.699=Cambodia (+855)" //$NON-NLS-1$
                       , "Contact_Codestables.701=Kiribati (+686)" //$NON-NLS-1$
                       , "Contact_Codestables.703=Saint Kitts and Nevis (+1869)" //$NON-NLS-1$
                       , "Contact_Codestables.705=Korea, Republic of (+11)" //$NON-NLS-1$
                       , "Contact_Codestables.707=Kuwait (+965)" //$NON-NLS-1$
                       , "Contact_Codestables.709=Lebanon (+961)" //$NON-NLS-1$
                       , "Contact_Codestables.711=Liberia (+231)" //$NON-NLS-1$
                       , "Contact_Codestables.713=Libyan Arab Jamahiriya (+218)" //$NON-NLS-1$
                       , "Contact_Codestables.715=Saint Lucia (+1758)" //$NON-NLS-1$
                       , "Contact_Codestables.717=Liechtenstein (+423)" //$NON-NLS-1$
                       , "Contact_Codestables.719=Sri Lanka (+94)" //$NON-NLS-1$
                       , "Contact_Codestables.721=Lesotho (+266)" //$NON-NLS-1$
                       , "Contact_Codestables.723=Lithuania (+370)" //$NON-NLS-1$
                       , "Contact_Codestables.725=Luxembourg (+352)" //$NON-NLS-1$
                       , "Contact_Codestables.727=Latvia (+371)" //$NON-NLS-1$
                       , "Contact_Codestables.729=Macao (+853)" //$NON-NLS-1$
                       , "Contact_Codestables.731=Morocco (+212)" //$NON-NLS-1$
                       , "Contact_Codestables.733=Monaco (+377)" //$NON-NLS-1$
                       , "Contact_Codestables.735=Moldova, Republic of (+373)" //$NON-NLS-1$
                       , "Contact_Codestables.737=Madagascar (+261)" //$NON-NLS-1$
                       , "Contact_Codestables.739=Maldives (+960)" //$NON-NLS-1$
                       , "Contact_Codestables.741=Mexico (+52)" //$NON-NLS-1$
                       , "Contact_Codestables.743=Marshall Islands (+692)" //$NON-NLS-1$
                       , "Contact_Codestables.745=Macedonia, the former Yugoslav Republic of (+389)" //$NON-NLS-1$
                       , "Contact_Codestables.747=Mali (+223)" //$NON-NLS-1$
                       , "Contact_Codestables.749=Malta (+356)" //$NON-NLS-1$
                       , "Contact_Codestables.751=Myanmar (+95)" //$NON-NLS-1$
                       , "Contact_Codestables.753=Mongolia (+976)" //$NON-NLS-1$
                       , "Contact_Codestables.755=Northern Mariana Islands (+1670)" //$NON-NLS-1$
                       , "Contact_Codestables.757=Mozambique (+258)" //$NON-NLS-1$
                       , "Contact_Codestables.759=Mauritania (+222)" //$NON-NLS-1$
                       , "Contact_Codestables.5=Montserrat (+1664)" //$NON-NLS-1$
                       , "Contact_Codestables.763=Martinique (+596)" //$NON-NLS-1$
                       , "Contact_Codestables.765=Mauritius (+230)" //$NON-NLS-1$
                       , "Contact_Codestables.767=Malawi (+265)" //$NON-NLS-1$
                       , "Contact_Codestables.769=Malaysia (+60)" //$NON-NLS-1$
                       , "Contact_Codestables.771=Mayotte (+269)" //$NON-NLS-1$
                       , "Contact_Codestables.773=Namibia (+264)" //$NON-NLS-1$
                       , "Contact_Codestables.775=New Caledonia (+687)" //$NON-NLS-1$
                       , "Contact_Codestables.777=Niger (+227)" //$NON-NLS-1$
                       , "Contact_Codestables.779=Norfolk Island (+672)" //$NON-NLS-1$
                       , "Contact_Codestables.781=Nigeria (+234)" //$NON-NLS-1$
                       , "Contact_Codestables.783=Nicaragua (+505)" //$NON-NLS-1$
                       , "Contact_Codestables.785=Niue (+683)" //$NON-NLS-1$
                       , "Contact_Codestables.787=Netherlands (+31)" //$NON-NLS-1$
                       , "Contact_Codestables.789=Norway (+47)" //$NON-NLS-1$
                       , "Contact_Codestables.791=Nepal (+977)" //$NON-NLS-1$
                       , "Contact_Codestables.793=Nauru (+674)" //$NON-NLS-1$
                       , "Contact_Codestables.795=New Zealand (+64)" //$NON-NLS-1$
                       , "Contact_Codestables.797=Oman (+968)" //$NON-NLS-1$
                       , "Contact_Codestables.799=Pakistan (+92)" //$NON-NLS-1$
                       , "Contact_Codestables.801=Panama (+507)" //$NON-NLS-1$
                       , "Contact_Codestables.803=Peru (+51)" //$NON-NLS-1$
                       , "Contact_Codestables.805=Philippines (+63)" //$NON-NLS-1$
                       , "Contact_Codestables.807=Palau (+680)" //$NON-NLS-1$
                       , "Contact_Codestables.809=Papua New Guinea (+675)" //$NON-NLS-1$
                       , "Contact_Codestables.811=Poland (+48)" //$NON-NLS-1$
                       , "Contact_Codestables.813=Portugal (+351)" //$NON-NLS-1$
                       , "Contact_Codestables.815=Paraguay (+595)" //$NON-NLS-1$
                       , "Contact_Codestables.817=Palestine (+970)" //$NON-NLS-1$
                       , "Contact_Codestables.819=French Polynesia (+689)" //$NON-NLS-1$
                       , "Contact_Codestables.4=Qatar (+974)" //$NON-NLS-1$
                       , "Contact_Codestables.823=Romania (+40)" //$NON-NLS-1$
                       , "Contact_Codestables.3=Russian Federation/Kazakhstan (+7)" //$NON-NLS-1$
                       , "Contact_Codestables.827=Rwanda (+250)" //$NON-NLS-1$
                       , "Contact_Codestables.829=Saudi Arabia (+966)" //$NON-NLS-1$
                       , "Contact_Codestables.831=Sudan (+249)" //$NON-NLS-1$
                       , "Contact_Codestables.833=Senegal (+221)" //$NON-NLS-1$
                       , "Contact_Codestables.835=Singapore (+65)" //$NON-NLS-1$
                       , "Contact_Codestables.837=Saint Helena (+290)" //$NON-NLS-1$
                       , "Contact_Codestables.841=Solomon Islands (+677)" //$NON-NLS-1$
                       , "Contact_Codestables.843=Sierra Leone (+232)" //$NON-NLS-1$
                       , "Contact_Codestables.845=El Salvador (+503)" //$NON-NLS-1$
                       , "Contact_Codestables.847=San Marino (+378)" //$NON-NLS-1$
                       , "Contact_Codestables.849=Somalia (+252)" //$NON-NLS-1$
                       , "Contact_Codestables.851=Saint Pierre and Miquelon (+508)" //$NON-NLS-1$
                       , "Contact_Codestables.2=Serbia (+381)" //$NON-NLS-1$
                       , "Contact_Codestables.855=Sao Tome and Principe (+239)" //$NON-NLS-1$
                       , "Contact_Codestables.857=Suriname (+597)" //$NON-NLS-1$
                       , "Contact_Codestables.859=Slovakia (+421)" //$NON-NLS-1$
                       , "Contact_Codestables.861=Slovenia (+386)" //$NON-NLS-1$
                       , "Contact_Codestables.863=Sweden (+46)" //$NON-NLS-1$
                       , "Contact_Codestables.865=Swaziland (+268)" //$NON-NLS-1$
                       , "Contact_Codestables.867=Seychelles (+248)" //$NON-NLS-1$
                       , "Contact_Codestables.869=Syrian Arab Republic (+963)" //$NON-NLS-1$
                       , "Contact_Codestables.871=Turks and Caicos Islands (+1649)" //$NON-NLS-1$
                       , "Contact_Codestables.873=Chad (+235)" //$NON-NLS-1$
                       , "Contact_Codestables.875=Togo (+228)" //$NON-NLS-1$
                       , "Contact_Codestables.877=Thailand (+66)" //$NON-NLS-1$
                       , "Contact_Codestables.879=Tajikistan (+992)" //$NON-NLS-1$
                       , "Contact_Codestables.881=Tokelau (+690)" //$NON-NLS-1$
                       , "Contact_Codestables.883=Turkmenistan (+993)" //$NON-NLS-1$
                       , "Contact_Codestables.885=Tonga (+676)" //$NON-NLS-1$
                       , "Contact_Codestables.887=Trinidad and Tobago (+1868)" //$NON-NLS-1$
                       , "Contact_Codestables.889=Tunisia (+216)" //$NON-NLS-1$
                       , "Contact_Codestables.891=Turkey (+90)" //$NON-NLS-1$
                       , "Contact_Codestables.893=Tuvalu (+688)" //$NON-NLS-1$
                       , "Contact_Codestables.895=Taiwan, Province of China (+886)" //$NON-NLS-1$
                       , "Contact_Codestables.897=Tanzania, United Republic of (+255)" //$NON-NLS-1$
                       , "Contact_Codestables.899=Uganda (+256)" //$NON-NLS-1$
                       , "Contact_Codestables.901=Ukraine (+380)" //$NON-NLS-1$
                       , "Contact_Codestables.903=Uruguay (+598)" //$NON-NLS-1$
                       , "Contact_Codestables.905=United States/Canada (+1)" //$NON-NLS-1$
                       , "Contact_Codestables.907=Uzbekistan (+988)" //$NON-NLS-1$
                       , "Contact_Codestables.911=Saint Vincent and the Grenadines (+1784)" //$NON-NLS-1$
                       , "Contact_Codestables.913=Venezuela (+58)" //$NON-NLS-1$
                       , "Contact_Codestables.915=Virgin Islands, British (+1284)" //$NON-NLS-1$
                       , "Contact_Codestables.917=Virgin Islands, U.S. (+1340)" //$NON-NLS-1$
                       , "Contact_Codestables.919=Viet Nam (+84)" //$NON-NLS-1$
                       , "Contact_Codestables.921=Vanuatu (+678)" //$NON-NLS-1$
                       , "Contact_Codestables.923=Wallis and Futuna (+681)" //$NON-NLS-1$
                       , "Contact_Codestables.925=Samoa (+685)" //$NON-NLS-1$
                       , "Contact_Codestables.927=Yemen (+967)" //$NON-NLS-1$
                       , "Contact_Codestables.929=South Africa (+27)" //$NON-NLS-1$
                       , "Contact_Codestables.931=Zambia (+260)" //$NON-NLS-1$
                       , "Contact_Codestables.933=Zimbabwe (+263)" //$NON-NLS-1$
    };
    
	/**
	 * Runs two passes in a fixed order. The first pass strips keys. The second, for n entries,
	 * makes n outer calls plus n*n inner calls to getCountryCode, so the work grows with the
	 * square of the table size. The returned strings are discarded, and the array is left holding
	 * only the "Name (+prefix)" texts.
	 */
	public CountryCodeComparer() {
        // remove the key in front of the value
        for(int i=0; i < codes.length; i++)
        {
            // The element is read into a local before it is overwritten. The substring on the next
            // line is then cut from the original text and stored back into the same slot.
            String value = codes[i];
            // The substring starts one character past the first '='. For
            // "Contact_Codestables.479=Aruba (+297)" the '=' sits at index 23, so the slot becomes
            // "Aruba (+297)". If a text has no '=', indexOf gives -1, the start becomes 0, and the
            // whole string is kept unchanged. Passing value.length() as the end is the same as
            // taking the rest of the string.
            codes[i] = value.substring(value.indexOf('=')+1, value.length());
        }
        
        // compare every country code with every other one
        for(String code: codes)
        {
            // The prefix of the outer entry is computed and dropped. Nothing is compared or kept
            // at this point.
            getCountryCode(code);
            // The inner loop covers the whole array again, including the outer entry itself. Each
            // entry is therefore paired with itself once, and every pair of distinct entries is
            // visited twice, once in each order.
            for(String innercode: codes)
            {
                // Extracts the inner entry's prefix. The result is not compared with the outer one
                // and is not stored.
                getCountryCode(innercode);
            }
        }
        
        
	}
    
    /**
     * A stateless helper that works on any text of the form "Name (+prefix)". It returns the
     * characters after the first '(' up to, but not including, the final character.
     */
    private String getCountryCode(String txt)
    {
        // Worked example: for "Aruba (+297)", '(' is at index 6, so the start is 7; the length is
        // 12, so the end is 11, giving "+297". For "Canada/United States(+1)", '(' is at index 20
        // and the length is 24, giving "+1". The end index always drops exactly one trailing
        // character, whatever it is, so trailing spaces would leave ')' in the result. With no '('
        // the start is 0 and the whole text minus its last character comes back. An empty string,
        // or a '(' as the last character, makes start greater than end, and substring then throws
        // StringIndexOutOfBoundsException. A null txt throws NullPointerException.
        String res
                = txt.substring(txt.indexOf('(')+1, txt.length() -1);
        // The result keeps the leading '+', so equal prefixes compare equal as strings, such as
        // "+1" from both North American entries.
        return res;
    }

	//...........................................................................
	/**
	 * main must start the program
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
        // The arguments are ignored. Constructing the object runs both passes, and then the object
        // is dropped.
        new CountryCodeComparer();
    }

}
