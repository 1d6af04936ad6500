/*
 * An empty implementation of the contribution form interface, holding no state.
 */
package form;

public class ContributionFormImpl implements ContributionForm {
}
