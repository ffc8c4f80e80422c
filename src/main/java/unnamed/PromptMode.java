package unnamed;

/**
 * Three prompt modes that LabelBoard switches on when it labels variations.
 */
public enum PromptMode {
    VariationDiagram,
    DoNotPrompt,
    AlwaysPrompt,
}
