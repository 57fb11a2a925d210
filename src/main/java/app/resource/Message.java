/*
 * Message extends FolderResource with a sender and addressees, and talks to the sharing service by
 * its hex id to accept, reject, reload or look up a Quick Share request. fromJson rebuilds one
 * from the service's JSON, decoding the base64 content into the shared resource. equals and
 * hashCode use only the id, so two instances with the same id count as one in sets and maps.
 */
package app.resource;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import t3.common.lic2.CryptoUtils;
import app.elderex.EldeRexApi;
import sharing.invitations.FolderResource;
import t3.utils.json.GsonHolder;
import t3.utils.json.JsonFields;

/**
 * A shared resource sent by a sender to a list of addressees.
 */
public class Message extends FolderResource {
    private Participant sender;
    /**
     * Raw list; fromJson fills it with Participant objects, or with an empty list when the JSON
     * has no addressees.
     */
    private List addressees;

    public Participant getSender() {
        return sender;
    }

    public void setSender(Participant sender) {
        this.sender = sender;
    }

    public List getAddressees() {
        return addressees;
    }

    public void setAddressees(List addressees) {
        this.addressees = addressees;
    }

    /**
     * @return The shared resource itself, {@code null} until its content was fetched
     */
    public Object getContent() {
        return getDetails();
    }

    /**
     * Accepts the Quick Share request at the sharing service.
     *
     * @return The request as the service answered, {@code null} when it failed
     */
    public Message acceptShare() {
        return EldeRexApi.acceptQuickShare(getId().toHexString());
    }

    /**
     * Rejects the Quick Share request at the sharing service.
     *
     * @return {@code true} if the service rejected it
     */
    public boolean decline() {
        List<String> rejected = EldeRexApi.rejectQuickShares(List.of(getId().toHexString()));
        // True only when the service answers with a list that holds this request's id; a null
        // answer or a list without it gives false.
        return rejected != null && rejected.contains(getId().toHexString());
    }

    public Message reload() {
        return EldeRexApi.previewQuickShare(getId().toHexString());
    }

    public boolean isStored() {
        List messages = EldeRexApi.getQuickShares(List.of(getId().toHexString()));
        // Counts as stored only when the service returns exactly one request for this id; null or
        // any other count gives false.
        return messages != null && messages.size() == 1;
    }

    @Override
    public JsonObject toJson() {
        var obj = super.toJson();
        // Builds on the superclass's JSON and adds the addressees, serialized through the shared
        // Gson instance.
        obj.add("addressees", GsonHolder.gson().toJsonTree(addressees));
        return obj;
    }

    public static Message fromJson(JsonObject obj) {
        Message message = (Message) fromJson2(new Message(), obj);
        message.setSender(Optional.ofNullable(JsonFields.getField(obj, "sender")).map(sender -> GsonHolder.gson().fromJson(sender, Participant.class)).orElse(null));
        message.setAddressees(Optional.ofNullable(JsonFields.getField(obj, "addressees")).map(JsonElement::getAsJsonArray).map(addressees -> {
            List list = new ArrayList();
            addressees.forEach(addressee -> list.add(GsonHolder.gson().fromJson(addressee, Participant.class)));
            return list;
        }).orElse(Collections.emptyList()));
        // The content field is base64 text: it is decoded to bytes, turned into a String and
        // handed with the metadata to the resource type's constructor, so a message without
        // content keeps null details and getContent returns null.
        message.setDetails(Optional.ofNullable(JsonFields.getField(obj, "content")).map(JsonElement::getAsString).map(content ->
            new String(CryptoUtils.fromBase64(content))).map(rawDetails -> message.getResourceType().getConstructor().createResource(rawDetails, message.getMetadata()))
        .orElse(null));
        return message;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Message)) return false;
        Message other = (Message) obj;
        return Objects.equals(getId(), other.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }
}
