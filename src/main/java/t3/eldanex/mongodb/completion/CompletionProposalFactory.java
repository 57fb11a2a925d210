/*
 * Turns completion elements from a CompletionContext into sortable proposals for a JFace content
 * assistant. createProposals filters elements by a camel-hump match of the typed prefix and works
 * out offsets and replacement text. It highlights matched characters in the label and wraps a
 * normal and an alternative CompletionProposal in a SortableCompletionProposal.
 * getProposalComparator then orders proposals by type rank, match score and label. Icons, stylers
 * and type ranks are static fields shared by all instances; icons and stylers are set up lazily on
 * the first call with preferName.
 */
package t3.eldanex.mongodb.completion;

import com.google.common.base.Strings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.Theme;
import t3.utils.completion.CompletionContext;
import t3.utils.completion.CompletionElement;
import t3.utils.completion.CompletionTypes;

public class CompletionProposalFactory {
    
    protected List createProposals(final CompletionContext completionContext,
        final int completionLength,
        final int referenceLocation,
        final boolean preferName) {
        
        List proposals = new ArrayList();
        Map typesByName = new HashMap();
        
        final String prefix = completionContext.getPrefix();
        final int contextLocation = completionContext.getContextLocation();
        final String expressionBefore = completionContext.getExpressionBefore();
        
        List<CompletionElement> environmentElements = completionContext.getEnvironmentElements();
        
        // When there is nothing to offer, the prefix is logged and Collections.emptyList() is
        // returned, which callers cannot add to.
        if (environmentElements.isEmpty()) {
            Logger.info("no environment elements found for prefix component '" + prefix + "'.");
            return Collections.emptyList();
        }
        
        // Icons default to null. Only when preferName is set are the shared icon map and stylers
        // initialised and used, and lookups give null for unmapped types.
        Function<String, Image> getIcon = type -> null;
        if (preferName) {
            initIcons();
            initStylers();
            getIcon = this::getIcon;
        }
        for(CompletionElement ce : environmentElements) {
            String name = ce.getName();
            String type = ce.getType();
            // An empty prefix yields zero indices and therefore matches every element.
            int[] matches = matchIndices(prefix, name);
            if(matches.length != prefix.length()) {
                continue;
            }
            Image image = getIcon.apply(type);
            String additionalInformation = null;
            if (preferName) {
                additionalInformation = ce.getAdditionalInfo();
            }
            int ceReplaceStart = ce.getReplaceStart();
            
            // The offset where the replacement starts. With completionLength 50, contextLocation
            // 30, prefix "fi", replaceStart 0 and referenceLocation 30, it is 50 + 30 - 2 + 0 - 30
            // = 48, the start of the prefix. A larger replaceStart moves it right and shortens the
            // replaced length by the same amount.
            int insertionOffset = completionLength + contextLocation - prefix.length() + ceReplaceStart - referenceLocation;
            String replacementString = ce.getReplacementString();
            int extraCharactersAfterInsertion = ce.getCursorOffset();
            
            String signature;
            String altReplacementString = replacementString;
            int altExtraCharactersAfterInsertion = ce.getCursorOffset();
            // In a call context a callable's alternative text stops before its "(". For example,
            // "find(query)" becomes "find", with the cursor at that length plus one.
            if (completionContext.isCallContext() && CompletionTypes.CALLABLE_TYPES.contains(ce.getType())) {
                int blockStart = replacementString.indexOf('(');
                altReplacementString = replacementString.substring(0, blockStart);
                altExtraCharactersAfterInsertion = 1;
            }
            signature = "";
            final String tmpSig = ce.getSignature();
            // The label's signature is whatever follows the name. For example, the signature
            // "find(query)" with the name "find" leaves "(query)"; a missing or shorter signature
            // gives "".
            if(tmpSig != null && tmpSig.length() > name.length()) {
                signature = tmpSig.substring(name.length());
            }
            
            // build proposal entry
            final int typeRank = typeRanks.getOrDefault(type, -1);
            // Types missing from typeRanks get its size, 8, so they sort after every ranked type.
            final int finalTyperank = typeRank < 0 ? typeRanks.size() : typeRank;
            // A lower sum means earlier matches. For example, "gc" on "getCollection" matches
            // indices 0 and 3, so the score is 3.
            final int matchScore = Arrays.stream(matches).sum();
                        
            StyledString styledString = ce.getStyledString();
            if (styledString == null) {
                styledString = createStyledText(name, signature, matches);
            } else {
                highlightMatches(styledString, matches);
            }
            
            
            // skip duplicate names
            if (type.equals(typesByName.get(name))) {
                continue;
            }
            
            typesByName.put(name, type);
            
            // The first proposal replaces the typed prefix and carries the icon, label and extra
            // info. The second replaces the whole expression before the cursor with the
            // alternative text and is used when Ctrl or Alt is held.
            proposals.add(
                new SortableCompletionProposal(
                    styledString,
                    finalTyperank,
                    matchScore,
                    new CompletionProposal(
                        replacementString,
                        insertionOffset,
                        prefix.length() - ceReplaceStart,
                        replacementString.length() + extraCharactersAfterInsertion,
                        image,
                        name + signature,
                        null,
                        additionalInformation
                    ),
                    new CompletionProposal(
                        altReplacementString,
                        insertionOffset,
                        expressionBefore.length() - ceReplaceStart,
                        altReplacementString.length() + altExtraCharactersAfterInsertion
                    )
                    )
                );
            
        }
        return proposals;
    }
    
    /**
     * Styles the name and signature separately, then recolours each matched index inside the name
     * one character at a time. Indices outside the name are ignored.
     */
    private static
    StyledString createStyledText(String name, String signature, int[] matches) {
        
        StyledString styledString = new StyledString();
        styledString.append(name, identifierStyler);
        styledString.append(signature, signatureStyler);
        for(int match : matches) {
            if (match < 0 )
                continue;
            if (match >= name.length())
                continue;           
            styledString.setStyle(match, 1, matchStyler);
            
        }        
        return styledString;
    }
    
    /**
     * Match indices refer to the bare name, but a supplied label may contain extra text. The last
     * style range sets hiddenStart and a shift equal to its length plus the distance to the next
     * "(" plus one. For "a.xyz(b)" with a range at 2 of length 3, the shift is 3 + 0 + 1 = 4, so a
     * match at 2 is drawn at 6. With no ranges the shift is 0.
     */
    private static void highlightMatches(StyledString styledString, int[] matches) {
        int wit = 0;
        int hiddenStart = 0;
        for (StyleRange sr : styledString.getStyleRanges()) {
            hiddenStart = sr.start;
            wit = sr.length + (styledString.getString()
                .substring(hiddenStart + sr.length).indexOf("(") + 1);
        }
        
        for(int match : matches) {
            int index = match >= hiddenStart ? match + wit : match;
            if (index < 0 )
                continue;
            if (index >= styledString.length())
                continue;           
            styledString.setStyle(index, 1, matchStyler);
        }
    }
    
    /**
     * matchIndices.
     * 
     * Matches the prefix against the name case-insensitively, camel-hump style:
     * a character matches at the start, at an uppercase letter of the name,
     * or directly after the previous match.
     * 
     * @param prefix the typed prefix
     * @param name the candidate name
     * @return array with the matched indices in name.
     */
    private static int[] matchIndices(String prefix, String name) {
        
        int p = 0;
        
        int last = -1;
        final int nameLength = name.length();
        int[] indices = new int[prefix.length()];
        // The match runs in one greedy pass. Each prefix character takes the first allowed
        // position, and the loop stops when either string runs out.
        for(int i=0; i<nameLength && p<prefix.length(); i++) {
            char pc = prefix.charAt(p);
            char nc = name.charAt(i);
            
            // Only the first prefix character may match anywhere. For "gc" on "getCollection", "c"
            // fails at index 1, is not allowed at index 2, and matches the uppercase C at index 3.
            boolean doable = (p == 0)
                || Character.isUpperCase(nc) 
                || i == last + 1;
            
            if(doable && Character.toLowerCase(pc) == Character.toLowerCase(nc)) {
                last = i;
                indices[p] = i;
                p++;
            }
        }
        // Only the filled indices are returned, so a result shorter than the prefix means the
        // match is incomplete.
        return Arrays.copyOfRange(indices, 0, p);
    }
    
    /**
     * True only when every prefix character is matched, which is the same rule createProposals
     * applies.
     */
    public static boolean matches(String prefix, String name) {
        return matchIndices(prefix, name).length == prefix.length();
    }
    
    
    /**
     * Sorts ascending by type rank, then match score, then display string using the default-locale
     * Collator with null read as empty. Lower ranks and earlier matches come first.
     */
    protected static Comparator<SortableCompletionProposal> getProposalComparator() {
        final Collator collator = Collator.getInstance();
        return (SortableCompletionProposal p0, SortableCompletionProposal p1) -> {
            int c;
            c = Integer.compare(p0.getTypeRank(), p1.getTypeRank());
            if (c != 0) {
                return c;
            }
            c = Integer.compare(
                p0.getMatchScore(),
                p1.getMatchScore());

            if (c != 0) {
                return c;
            }
            return collator.compare(Strings.nullToEmpty(p0.getDisplayString()),
                Strings.nullToEmpty(p1.getDisplayString()));
        };
    }
    
    /**
     * Rank per element type, filled in the static block. Lower values sort first, and both
     * collection-name types tie at 4.
     */
    private static final Map<String, Integer> typeRanks = new HashMap<>();
    
    /**
     * Icon per element type shared by all instances; it stays null until initIcons first runs.
     */
    private static Map iconsByType = null;
    
    private Image getIcon(final String type) {
        return (Image)iconsByType.get(type);
    }
    
    /**
     * Runs only once, because later calls see the map and return. Several types share an icon, for
     * example var, let and const.
     */
    private void initIcons() {
        if (iconsByType != null) {
            return;
        }
        
        iconsByType = new HashMap();
        
        iconsByType.put("unknown", IconManager.getIcon(IconKey.AutoCompletionAttributeA));
        iconsByType.put("warning", IconManager.getIcon(IconKey.AutoCompletionWarning));
        iconsByType.put("keyword", IconManager.getIcon(IconKey.AutoCompletionAttributeK));
        iconsByType.put("var", IconManager.getIcon(IconKey.AutoCompletionAttributeV));
        iconsByType.put("local var", IconManager.getIcon(IconKey.AutoCompletionAttributeV));
        iconsByType.put("let", IconManager.getIcon(IconKey.AutoCompletionAttributeV));
        iconsByType.put("const", IconManager.getIcon(IconKey.AutoCompletionAttributeV));
        iconsByType.put("function", IconManager.getIcon(IconKey.AutoCompletionFunction));
        iconsByType.put("local function", IconManager.getIcon(IconKey.AutoCompletionFunction));
        iconsByType.put("object", IconManager.getIcon(IconKey.AutoCompletionScriptBlock));
        iconsByType.put("method", IconManager.getIcon(IconKey.AutoCompletionFunction));
        iconsByType.put("getter", IconManager.getIcon(IconKey.AutoCompletionAttributeM));
        iconsByType.put("setter", IconManager.getIcon(IconKey.AutoCompletionAttributeM));
        iconsByType.put("property", IconManager.getIcon(IconKey.AutoCompletionAttributeP));
        iconsByType.put("constructor", IconManager.getIcon(IconKey.AutoCompletionNew));
        
        iconsByType.put("call", IconManager.getIcon(IconKey.AutoCompletionGhost));
        iconsByType.put("construct", IconManager.getIcon(IconKey.AutoCompletionNew));
        iconsByType.put("parameter", IconManager.getIcon(IconKey.AutoCompletionAttributeA));
        iconsByType.put("type parameter", IconManager.getIcon(IconKey.AutoCompletionAttributeA));
        iconsByType.put("primitive type", IconManager.getIcon(IconKey.Code));
        
        iconsByType.put("label", IconManager.getIcon(IconKey.AutoCompletionAttributeL));
        iconsByType.put("alias", IconManager.getIcon(IconKey.AutoCompletionGhost));
        iconsByType.put("directory", IconManager.getIcon(IconKey.OpenConnectionsTreeFolder));
        iconsByType.put("external module name", IconManager.getIcon(IconKey.AutoCompletionGhost));
        iconsByType.put("script", IconManager.getIcon(IconKey.AutoCompletionScriptGlobe));
        
        iconsByType.put("module", IconManager.getIcon(IconKey.AutoCompletionScriptImport));
        iconsByType.put("class", IconManager.getIcon(IconKey.AutoCompletionAttributeC));
        iconsByType.put("local class", IconManager.getIcon(IconKey.AutoCompletionAttributeC));
        iconsByType.put("interface", IconManager.getIcon(IconKey.AutoCompletionAttributeI));
        iconsByType.put("type", IconManager.getIcon(IconKey.AutoCompletionAttributeT));
        iconsByType.put("enum", IconManager.getIcon(IconKey.AutoCompletionAttributeE));
        iconsByType.put("enum member", IconManager.getIcon(IconKey.AutoCompletionAttributeE));
        
        iconsByType.put("index", IconManager.getIcon(IconKey.Script));
        iconsByType.put("database", IconManager.getIcon(IconKey.OpenConnectionsTreeDatabase));
        iconsByType.put("database-name", IconManager.getIcon(IconKey.OpenConnectionsTreeDatabase));
        iconsByType.put("collection", IconManager.getIcon(IconKey.OpenConnectionsTreeCollection));
        iconsByType.put("collection-name", IconManager.getIcon(IconKey.OpenConnectionsTreeCollection));
        iconsByType.put("collection-timeseries-name", IconManager.getIcon(IconKey.OpenConnectionsTreeCollectionTimeSeries));
        
        iconsByType.put("operator", IconManager.getIcon(IconKey.AutoCompletionAttributeO));
        iconsByType.put("field-key", IconManager.getIcon(IconKey.AutoCompletionAttributeF));
        iconsByType.put("field-reference", IconManager.getIcon(IconKey.AutoCompletionAttributeF));
        
        iconsByType.put("shell-helper", IconManager.getIcon(IconKey.AutoCompletionShellHelper));

        iconsByType.put("hashtag", IconManager.getIcon(IconKey.AutoCompletionHashtag));
    }
    
    static {
        typeRanks.put("field-reference", 0);
        typeRanks.put("field-key", 1);
        typeRanks.put("operator", 2);
        typeRanks.put("database-name", 3);
        typeRanks.put("collection-name", 4);
        typeRanks.put("collection-timeseries-name", 4);
        typeRanks.put("database", 5);
        typeRanks.put("collection", 6);
    }

    /**
     * Non-null once initStylers has run, and it doubles as the sign that the three stylers exist.
     */
    private static ColorRegistry colorRegistry = null;
    
    private static Styler identifierStyler;
    private static Styler signatureStyler;
    private static Styler matchStyler;    
    
    private static final String IDENTIFIER_COLOR_KEY = "3T_COMPLETION_IDENTIFIER";
    private static final String SIGNATURE_COLOR_KEY = "3T_COMPLETION_SIGNATURE";
    private static final String MATCH_COLOR_KEY = "3T_COMPLETION_MATCH";
    
    /**
     * Registers three theme colours in the JFace colour registry under the keys above and creates
     * stylers that look them up by key. The theme is read only on the first call.
     */
    private void initStylers() {
        if(colorRegistry != null) {
            return;
        }
        colorRegistry = JFaceResources.getColorRegistry();
        colorRegistry.put(
            IDENTIFIER_COLOR_KEY, 
            Theme.getColor("autocompletion-proposal-identifier", new RGB(0, 0, 0)).getRGB());
        colorRegistry.put(
            SIGNATURE_COLOR_KEY, 
            Theme.getColor("autocompletion-proposal-signature", new RGB(128, 128, 128)).getRGB());
        colorRegistry.put(
            MATCH_COLOR_KEY, 
            Theme.getColor("autocompletion-proposal-match", new RGB(16, 16, 196)).getRGB());
        identifierStyler = StyledString.createColorRegistryStyler(IDENTIFIER_COLOR_KEY, null);
        
        signatureStyler = StyledString.createColorRegistryStyler(SIGNATURE_COLOR_KEY, null);
        matchStyler = StyledString.createColorRegistryStyler(MATCH_COLOR_KEY, null);
    }
   
    
    
}
