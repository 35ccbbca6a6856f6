/*
 * Stand-in for the Java IPFS HTTP client's MerkleNode (stubs/, see README): one node of an IPFS
 * API reply, read from its JSON object.
 */
package io.ipfs.api;

import io.ipfs.multihash.Multihash;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class MerkleNode {
    public final Multihash hash;
    public final Optional<String> name;
    /** The Size of the reply when it is a number. */
    public final Optional<Integer> size;
    /** The Size of the reply when it is a string. */
    public final Optional<String> largeSize;
    public final List<MerkleNode> links = new ArrayList<>();

    MerkleNode(Map<String, Object> json) {
        hash = Multihash.fromBase58((String) json.get("Hash"));
        name = Optional.ofNullable((String) json.get("Name"));
        Object jsonSize = json.get("Size");
        size = jsonSize instanceof Number
                ? Optional.of(((Number) jsonSize).intValue()) : Optional.empty();
        largeSize = jsonSize instanceof String ? Optional.of((String) jsonSize) : Optional.empty();
        Object jsonLinks = json.get("Links");
        if (jsonLinks instanceof List) {
            for (Object link : (List<?>) jsonLinks) {
                links.add(new MerkleNode((Map<String, Object>) link));
            }
        }
    }
}
