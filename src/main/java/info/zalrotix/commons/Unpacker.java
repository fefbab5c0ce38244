/*
 * Restores a JavaScript snippet packed by word substitution. unpackjs takes the packed body and
 * its '|'-separated word list from the first match in the text and assigns each word the base-36
 * key of its position. It then rewrites every key token in the body with its word through a single
 * regex alternation and returns the result. Each step is written to the Android debug log.
 */
package info.zalrotix.commons;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Unpacker
{

    public static String unpackjs(String texto)
    {
        // The code reads element 0 of the first match as the packed body and element 3 as the word
        // list. For }('0(1)',36,2,'f|x'.split('|') these are 0(1) and f|x. The greedy (.*) runs
        // the body up to the last place where the rest of the pattern still matches.
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(texto, "\\}\\('(.*)', *(\\d+), *(\\d+), *'(.*?)'\\.split\\('\\|'\\)");

        // devuelve valor del elemento 0 (el cifrado) del primer match
        String cifrado = matches.get(0)[0];
        Log.d("Unpacker.unpackjs", "cifrado=" + cifrado);

        // devuelve valor del elemento 3 (con las palabras dentro)
        String stringPalabras = matches.get(0)[3];
        Log.d("Unpacker.unpackjs", "stringPalabras=" + stringPalabras);

        // genera una lista con la secuencia de caracteres en el orden usado para el cifrado
        ArrayList<String> claves = new ArrayList<String>();
        // Entry i is i written in base 36, for i from 0 to 143, so word 0 gets key 0, word 10 gets
        // key a and word 36 gets key 10. A word list longer than 144 entries makes claves.get(i)
        // throw IndexOutOfBoundsException.
        claves.add("0");
        claves.add("1");
        claves.add("2");
        claves.add("3");
        claves.add("4");
        claves.add("5");
        claves.add("6");
        claves.add("7");
        claves.add("8");
        claves.add("9");
        claves.add("a");
        claves.add("b");
        claves.add("c");
        claves.add("d");
        claves.add("e");
        claves.add("f");
        claves.add("g");
        claves.add("h");
        claves.add("i");
        claves.add("j");
        claves.add("k");
        claves.add("l");
        claves.add("m");
        claves.add("n");
        claves.add("o");
        claves.add("p");
        claves.add("q");
        claves.add("r");
        claves.add("s");
        claves.add("t");
        claves.add("u");
        claves.add("v");
        claves.add("w");
        claves.add("x");
        claves.add("y");
        claves.add("z");
        claves.add("10");
        claves.add("11");
        claves.add("12");
        claves.add("13");
        claves.add("14");
        claves.add("15");
        claves.add("16");
        claves.add("17");
        claves.add("18");
        claves.add("19");
        claves.add("1a");
        claves.add("1b");
        claves.add("1c");
        claves.add("1d");
        claves.add("1e");
        claves.add("1f");
        claves.add("1g");
        claves.add("1h");
        claves.add("1i");
        claves.add("1j");
        claves.add("1k");
        claves.add("1l");
        claves.add("1m");
        claves.add("1n");
        claves.add("1o");
        claves.add("1p");
        claves.add("1q");
        claves.add("1r");
        claves.add("1s");
        claves.add("1t");
        claves.add("1u");
        claves.add("1v");
        claves.add("1w");
        claves.add("1x");
        claves.add("1y");
        claves.add("1z");
        claves.add("20");
        claves.add("21");
        claves.add("22");
        claves.add("23");
        claves.add("24");
        claves.add("25");
        claves.add("26");
        claves.add("27");
        claves.add("28");
        claves.add("29");
        claves.add("2a");
        claves.add("2b");
        claves.add("2c");
        claves.add("2d");
        claves.add("2e");
        claves.add("2f");
        claves.add("2g");
        claves.add("2h");
        claves.add("2i");
        claves.add("2j");
        claves.add("2k");
        claves.add("2l");
        claves.add("2m");
        claves.add("2n");
        claves.add("2o");
        claves.add("2p");
        claves.add("2q");
        claves.add("2r");
        claves.add("2s");
        claves.add("2t");
        claves.add("2u");
        claves.add("2v");
        claves.add("2w");
        claves.add("2x");
        claves.add("2y");
        claves.add("2z");
        claves.add("30");
        claves.add("31");
        claves.add("32");
        claves.add("33");
        claves.add("34");
        claves.add("35");
        claves.add("36");
        claves.add("37");
        claves.add("38");
        claves.add("39");
        claves.add("3a");
        claves.add("3b");
        claves.add("3c");
        claves.add("3d");
        claves.add("3e");
        claves.add("3f");
        claves.add("3g");
        claves.add("3h");
        claves.add("3i");
        claves.add("3j");
        claves.add("3k");
        claves.add("3l");
        claves.add("3m");
        claves.add("3n");
        claves.add("3o");
        claves.add("3p");
        claves.add("3q");
        claves.add("3r");
        claves.add("3s");
        claves.add("3t");
        claves.add("3u");
        claves.add("3v");
        claves.add("3w");
        claves.add("3x");
        claves.add("3y");
        claves.add("3z");

        // separa las palabras de acuerdo al delimitador
        List<String> palabras = Arrays.asList(stringPalabras.split("\\|"));

        // genera el diccionario de correspondencia diccionario[secuencia-cifrado]=palabra-para-sustituir
        HashMap<String, String> diccionario = new HashMap<String, String>();
        // Splitting on the escaped '|' drops trailing empty strings, as String.split does, so
        // a|b|| gives two words and creates keys 0 and 1 only.
        int i = 0;
        for (String palabra : palabras)
        {
            // For a||c the dictionary maps 0 to a, 1 to 1 and 2 to c.
            if (!"".equals(palabra))
            {
                diccionario.put(claves.get(i), palabra);
            } else
            {
                // si no hay correspondencia vuelve a dejar el mismo numero
                diccionario.put(claves.get(i), claves.get(i));
            }
            Log.d("Unpacker.unpackjs", "diccionario(" + claves.get(i) + ")=" + diccionario.get(claves.get(i)));
            i++;
        }

        // la lista "claves" queda con las claves en orden decreciente
        // de esta forma las claves de mas de un caracter a sustituir (por ejemplo un "3u") siempre antes encontradas
        // que por separado (por ejemplo un "3"
        Collections.reverse(claves);

        // las palabras clave se unen con el simbolo OR (|) para armar el REgexp
        String patternString = "(" + StringUtils.join(claves, "|") + ")";
        Log.d("Unpacker.unpackjs", "patternString=" + patternString);
        // Java tries alternatives left to right, and after the reverse the pattern starts 3z|3y
        // and ends z|...|0, so in 3u the two-character key wins over 3. There are no word
        // boundaries: each digit or lowercase letter in the body is matched, also inside longer
        // words, so ab becomes the word for a followed by the word for b. Every key that occurs
        // needs a dictionary entry, and entries exist only for positions the word list reaches.
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(cifrado);

        StringBuffer sb = new StringBuffer();
        // appendReplacement copies the text since the previous match and then the word. With body
        // 0(1) and words f|x, the buffer grows to f and then to f(x.
        while (matcher.find())
        {
            Log.d("Unpacker.unpackjs", "matcher.group(1)=" + matcher.group(1) + " reemplazo por " + diccionario.get(matcher.group(1)));
            // la palabra se inserta literalmente ("$" y "\" no son referencias a grupos)
            matcher.appendReplacement(sb, Matcher.quoteReplacement(diccionario.get(matcher.group(1))));
        }
        // Adds what follows the last match, the closing ) in that example, giving f(x); a body
        // with no key token comes back unchanged.
        matcher.appendTail(sb);
        String descifrado = sb.toString();
        Log.d("Unpacker.unpackjs", "descifrado=" + descifrado);
        return descifrado;
    }
}
