package form;

/** A contribution form's state holder; the forms create one and call nothing on it. */
public interface ContributionForm {
}
